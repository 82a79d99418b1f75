/*
 * Draws a flat labelled button with a recessed bevel onto a canvas at its own xpos and ypos, not
 * through normal view layout. The on flag picks the fill and text colours. Stroke width and text
 * size follow the shared ADPeltaRen.handler.scale, so the handler must exist before the first
 * draw.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

public class RecessedButton extends ImageView {


    private final Paint paint = new Paint();
    /**
     * Changing on or the colours does not trigger a redraw; the new look shows on the next draw
     * call.
     */
    boolean on = false;
    int xpos;
    int ypos;
    int width;
    int height;
    String label;
    int onColor = Color.rgb(0x61, 0xa0, 0xd6);
    int offColor = Color.rgb(0x30, 0x30, 0x30);
    int offTextColor = Color.GRAY;

    public RecessedButton(Context context, int width, int height, String str) {
        super(context);

        this.width = width;
        this.height = height;
        label = str;
    }


    public void setOnColor(int color) {
        onColor = color;
    }


    public void setOffColor(int color) {
        offColor = color;
    }


    public void setOffTextColor(int color) {
        offTextColor = color;
    }


    public void setOn(boolean b) {
        on = b;
    }


    public void setXpos(int xpos) {
        this.xpos = xpos;
    }


    public void setYpos(int ypos) {
        this.ypos = ypos;
    }


    public int getXpos() {
        return xpos;
    }


    public int getYpos() {
        return ypos;
    }


    /**
     * Returns the width passed to the constructor, which is separate from the view's laid-out
     * getWidth().
     */
    public int getButtonWidth() {
        return width;
    }


    public int getButtonHeight() {
        return height;
    }


    /**
     * Replaces View.draw without calling super, so only the rectangle, label and edges painted
     * here appear.
     */
    public void draw(Canvas canvas) {


        if (on) {
            paint.setColor(onColor);
        } else {
            paint.setColor(offColor);
        }
        paint.setStrokeWidth(ADPeltaRen.handler.scale);

        Typeface font = Typeface.create("Arial", Typeface.NORMAL);
        paint.setTypeface(font);
        // Text size is 14 times scale, so at scale 2 it is 28 pixels, and the baseline below sits
        // 8 pixels under the vertical centre so the glyphs look centred.
        paint.setTextSize(14.0f * ADPeltaRen.handler.scale);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(ADPeltaRen.handler.hsTypefacePlain);
        canvas.drawRect(xpos, ypos, xpos + width, ypos + height, paint);
        if (on) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(offTextColor);
        }
        // The horizontal centre uses integer division, so a width of 75 centres the label at xpos
        // plus 37.
        canvas.drawText(label, xpos + width / 2, ypos + height / 2 + 4 * ADPeltaRen.handler.scale, paint);
        // Dark top and left edges, lighter right and bottom edges give the recessed look
        paint.setColor(Color.BLACK);
        canvas.drawLine(xpos, ypos, xpos + width, ypos, paint);
        canvas.drawLine(xpos, ypos, xpos, ypos + height, paint);
        paint.setColor(Color.rgb(0x60, 0x60, 0x60));
        canvas.drawLine(xpos + width, ypos, xpos + width, ypos + height, paint);
        canvas.drawLine(xpos, ypos + height, xpos + width, ypos + height, paint);

    }
}
