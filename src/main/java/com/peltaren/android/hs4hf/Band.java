/*
 * Plain holder for one band's settings; nothing here checks that lower is at most upper, or that
 * the offset fits the limits.
 */
package com.peltaren.android.hs4hf;

/**
 * One band of the radio: its id, label, the offset added to the displayed frequency, and the
 * lower and upper limits used to find the band of a frequency.
 */
public class Band {

	private int id;
	/**
	 * Starts as an empty string, so getLabel does not return null before setLabel is called.
	 */
	private String label = "";
	private int offset;
	private int lower;
	private int upper;

	public void setId(int id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setLower(int lower) {
		this.lower = lower;
	}

	public int getLower() {
		return lower;
	}

	public void setUpper(int upper) {
		this.upper = upper;
	}

	public int getUpper() {
		return upper;
	}
}
