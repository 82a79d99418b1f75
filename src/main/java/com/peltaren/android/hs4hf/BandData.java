/*
 * Immutable band description: the lower and upper limits, calling frequency, offset text and name
 * are fixed at construction and only read afterwards.
 */
package com.peltaren.android.hs4hf;

public class BandData {

	
	private final int upper;
	private final int lower;
	private final int callingQRG;
	private final String bandOffset;
	private final String name;
	
	
	/**
	 * The id argument is not stored; only the other five values are kept.
	 */
	public BandData(int id, int lower, int upper, int callingQRG, String bandOffset, String name)
	{
		this.upper = upper;
		this.lower = lower;
		this.callingQRG = callingQRG;
		this.bandOffset = bandOffset;
		this.name = name;
	}
	
	public int getUpper()
	{
		return this.upper;
	}
	
	public int getLower()
	{
		return this.lower;
	}
	
	public int getCallingQrg()
	{
		return this.callingQRG;
	}
	
	public String getBandOffset()
	{
		return this.bandOffset;
	}	
	
	public String getName()
	{
		return this.name;
	}
	
}
