/*
 * Holds one antenna's settings as mutable properties: identifiers, band values, type, gain,
 * several flags, and descriptive text for descriptions, file, mode and combo. Each setter stores
 * its argument unchanged and the matching getter returns it, with no validation or derived values.
 */
package com.peltaren.android.hs4hf;

public class Antenna {

	/**
	 * Numeric fields start at 0 and the flags at false; the String fields stay null until their
	 * setters run.
	 */
	private int fileId = 0;
	private int antId = 0;
	private int bands = 0;
	private int band = 0;
	private int type = 0;
	private double gain = 0;
	private boolean isOwner = false;
	private boolean active =  false;
	private boolean rotatable =  false;
	
	private String shortDescription;
	private String longDescription;
	private String fileName;
	private String mode;
	private String combo;
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public void setFileId(int fileId)
	{
		this.fileId = fileId;
	}
	
	public void setAntId(int antId)
	{
		this.antId = antId;
	}
	
	public void setShortDescription(String shortDescription)
	{
		this.shortDescription = shortDescription;
	}
	
	public void setLongDescription(String longDescription)
	{
		this.longDescription = longDescription;
	}
	
	

	public void setBands(int bands)
	{
		this.bands = bands;
	}
	
	public void setBand(int band)
	{
		this.band = band;
	}
	
	public void setGain(double gain)
	{
		this.gain = gain;
	}
	
	public void setRotatable(boolean rotatable)
	{
		this.rotatable = rotatable;
	}
	 
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setCombo(String combo)
	{
		this.combo = combo;
	}
	
	public String getCombo()
	{
		return combo;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	public String getMode()
	{
		return mode;
	}
	
	public boolean getActive()
	{
		return active;
	}
	
	/**
	 * Stores the flag that isOwner() returns.
	 */
	public void setIsOwner(boolean isOwner)
	{
		this.isOwner = isOwner;
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public int getFileId()
	{
		return fileId;
	}
	
	public int getAntId()
	{
		return antId;
	}
	
	public String getShortDescription()
	{
		return shortDescription;
	}
	
	public String getLongDescription()
	{
		return longDescription;
	}
	
	
	
	public int getBands()
	{
		return bands;
	}
	
	public int getBand()
	{
		return band;
	}
	
	public double getGain()
	{
		return gain;
	}
	
	public int getType()
	{
		return type;
	}
	
	 
	public boolean isOwner()
	{
		return isOwner;
	}
	
	public boolean isRotatable()
	{
		return rotatable;
	}
	
}
