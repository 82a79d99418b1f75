/*
 * Immutable value for a single border side; all three fields are final and are set only in the
 * constructor.
 */
package com.peltaren.android.hs4hf;

/**
 * One side of a BorderedTextView's border: the side (BorderedTextView.BORDER_*), its colour and
 * its line width.
 */
public class Border {

	private final int style;
	private final int color;
	private final float width;

	public Border(int style, int color, float width) {
		this.style = style;
		this.color = color;
		this.width = width;
	}

	public int getStyle() {
		return style;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
