/*
 * Mutable holder for one packet: four short header fields, with the signature preset to 0x55AA,
 * and a byte payload.
 */
package com.peltaren.android.hs4hf;

public class HSPacket {
	protected short signature = (short) 0x55AA;
	protected short command;
	protected short sequence;
	/**
	 * len is kept apart from data, and setData does not update it, so the caller must keep the two
	 * in step.
	 */
	protected short len;
	protected byte[] data;
	
	
	
	public short getSignature() {
		return signature;
	}
	public short getCommand() {
		return command;
	}
	public short getSequence() {
		return sequence;
	}
	public short getLen() {
		return len;
	}
	public byte[] getData() {
		return data;
	}
	public void setSignature(short signature) {
		this.signature = signature;
	}
	public void setCommand(short command) {
		this.command = command;
	}
	public void setSequence(short sequence) {
		this.sequence = sequence;
	}
	public void setLen(short len) {
		this.len = len;
	}
	public void setData(byte[] data) {
		this.data = data;
	}

}
