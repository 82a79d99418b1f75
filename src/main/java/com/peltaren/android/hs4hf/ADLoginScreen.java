/*
 * A touchable image view that sizes itself to a square of 280*scale unless the parent dictates
 * otherwise, and records whether a finger is down. Drawing is left entirely to ImageView.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ADLoginScreen extends ImageView implements View.OnTouchListener
{
    Context context;

    boolean state = false;

    float scale = ADPeltaRen.handler.scale;

    int width;
    int height;

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the desired size at the parent's limit, and
     * UNSPECIFIED uses the desired size. With scale 1.5 the desired side is 420, so an AT_MOST
     * limit of 300 gives 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //OUR DESIRED WIDTH AND HEIGHT
        int desiredWidth = (int) (280.0f*scale);
        int desiredHeight = (int) (280.0f*scale);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //WHAT IS THE WIDTH ?
        if (widthMode == MeasureSpec.EXACTLY)
        {
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            width = Math.min(desiredWidth, widthSize);
        }
        else
        {
            width = desiredWidth;
        }

        //WHAT IS THE HEIGHT ?
        if (heightMode == MeasureSpec.EXACTLY)
        {
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            height = Math.min(desiredHeight, heightSize);
        }
        else
        {
            height = desiredHeight;
        }

        //SET THE MEASURED DIMENSION
        setMeasuredDimension(width, height);
    }

    public void sendCommand(String arg1, String arg2)
    {
    }


    public ADLoginScreen(Context context)
    {
        super(context);
        this.setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

	/**
	 * Returning true claims the whole gesture so the later ACTION_UP is delivered here. Moves and
	 * cancels leave state unchanged, and every event redraws the full view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		switch (e.getAction())
		{
			// When user first touches the view:
			case MotionEvent.ACTION_DOWN:
				state = true;
				break;
		    // When user lets go of the view:
			case MotionEvent.ACTION_UP:

				state = false;
			break;
		}

		this.invalidate(0,0,getWidth(),getHeight());

		return true;
	}
}
