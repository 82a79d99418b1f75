/*
 * A TextView that first draws its text, then strokes straight lines over chosen edges, one line
 * per entry in a settable array of Border objects. Each Border supplies a color, a stroke width
 * and a style code that is compared with the four edge constants. A single shared Paint is reset
 * from each Border just before its line is drawn.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderedTextView extends TextView {

    private final Paint paint = new Paint();
    /**
     * Edge codes are powers of two, but onDraw tests each style for equality, so a combined value
     * such as 5 (top plus bottom) matches no edge and draws nothing.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_LEFT = 8;
    private Border borders[];

    public BorderedTextView(Context context) {
        super(context);
        init();
    }

    public BorderedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only the STROKE style carries into drawing, since onDraw overwrites color and width for
     * every border before it draws.
     */
    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is drawn first so that the border lines paint over it.
        super.onDraw(canvas);
        // While no array has been set, the view draws like a plain TextView.
        if (borders == null) {
            return;
        }
        for (Border b : borders) {
            paint.setColor(b.getColor());
            paint.setStrokeWidth(b.getWidth());

            if (b.getStyle() == BORDER_TOP) {
                // Each line is centered on an edge coordinate, so only the inner half of its
                // stroke width lies inside the view's bounds.
                canvas.drawLine(0, 0, getWidth(), 0, paint);
            } else if (b.getStyle() == BORDER_RIGHT) {
                canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
            } else if (b.getStyle() == BORDER_BOTTOM) {
                canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
            } else if (b.getStyle() == BORDER_LEFT) {
                canvas.drawLine(0, 0, 0, getHeight(), paint);
            }
        }
    }

    public Border[] getBorders() {
        return borders;
    }

    /**
     * The array reference is kept as given and invalidate is not called, so changes show up only
     * on the next redraw.
     */
    public void setBorders(Border[] borders) {
        this.borders = borders;
    }
}
