/*
 * Holds one set of radio settings as public mutable fields with starting values, and can make an
 * independent copy of itself through Java serialization.
 */
package com.peltaren.android.hs4hf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Parameters implements Cloneable, Serializable {

	public int RX_QRG = 55000;
	public int TX_QRG = 55000;
	public int FM_QRG = 50000;
	public int RX_LINE = 0;
	public int TX_LINE = 0;
	public int BAND = HSConstant.BAND_40;
	public int VOLUME = 128;
	public int RF_GAIN = 255;
	public int POWER = 128;
	public int FILTER = 1;
	public int ANTENNA = 188;
	public int AZIMUTH = 0;
	public int AGC = 0;
	public int MIC_LEVEL = 255;
	public int VOX = 0;
	public int VOX_GAIN = 0;
	public int VOX_DELAY = 0;
	public int COMP_LEVEL = 0;
	public int MODE = HSConstant.MODE_USB;

	public int MEMORY_POS = 0;
	
	public byte[] FFT_DATA = new byte[0];

	public boolean PTT = false;
	public boolean BUSY = false;
	public int PTT_LOCK = 0;
	public int TX_BUF_SIZE = 4;
	public int RX_BUF_SIZE = 8;

	/**
	 * Writes this object to an in-memory byte stream and reads it back, giving a new object whose
	 * FFT_DATA array is a separate copy, so changes to the copy never reach this one. On
	 * IOException or ClassNotFoundException it prints the stack trace and returns null, so callers
	 * must check the result.
	 */
	public Parameters deepClone() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this); // deep copy
			ByteArrayInputStream bis = new ByteArrayInputStream(
					bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			return (Parameters) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
