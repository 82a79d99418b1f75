/*
 * Draws a push-to-talk button between left and right navigation arrows and turns touches into
 * transmit and navigation actions. A press inside a centred square as tall as the view keys the
 * transmitter through ADPeltaRen.handler, and the release unkeys it. If the finger was dragged
 * down more than 0.6 of the view height before release, transmit latches on until the next press
 * and release. Touches beside the square send navigation code 1 (left) or 2 (right) to the
 * registered CallbackListener. onDraw and onTouch read the width and height fields set in
 * onMeasure, so they rely on a measure pass having run.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ADPTT extends ImageView implements View.OnTouchListener
{
    LinearLayout buttonLayout;
    Context context;
    int width;
    int height;
    float lockStart = 0;
    float lockEnd = 0;

    Bitmap pttImg = null;
    Bitmap pttImgOn = null;
    Bitmap leftImg = null;
    Bitmap rightImg = null;


    /**
     * Null until setCallbackListener is called. While it is null, taps beside the button send no
     * navigation command.
     */
    CallbackListener cl = null;

    public void setCallbackListener(CallbackListener cl)
    {
    	this.cl = cl;
    }

    boolean pttLock = false;
    boolean state = false;
    Paint redPaint = new Paint();
    float scale = ADPeltaRen.handler.scale;

    public ADPTT(Context context)
    {
        super(context);
        this.setOnTouchListener(this);

        //LOAD BMPS WITHOUT DENSITY SCALING
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmaps keep their native pixel size; onDraw scales them through destination rectangles
        // sized from the view width.
        options.inScaled = false;

        int pttID = getResources().getIdentifier("hs4_mobile_ptt_button", "drawable", "com.peltaren.android.hs4hf");
        int leftID = getResources().getIdentifier("hs4_mobile_nav_left", "drawable", "com.peltaren.android.hs4hf");
        int rightID = getResources().getIdentifier("hs4_mobile_nav_right", "drawable", "com.peltaren.android.hs4hf");

        pttImg = BitmapFactory.decodeResource(getResources(), pttID,options);
        leftImg = BitmapFactory.decodeResource(getResources(), leftID,options);
        rightImg = BitmapFactory.decodeResource(getResources(), rightID,options);

        pttImgOn = BitmapFactory.decodeResource(getResources(), pttID,options);

        redPaint.setColorFilter(screen());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //OUR DESIRED WIDTH AND HEIGHT
        int desiredWidth = (int) (130.0f*ADPeltaRen.handler.scale);
        // Uses the usual EXACTLY / AT_MOST / UNSPECIFIED rules with a desired side of 130*scale.
        // The result goes into the width and height fields that the drawing and hit tests read.
        int desiredHeight = (int) (130.0f*ADPeltaRen.handler.scale);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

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

	boolean pttState = false;

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float pttAspect = (float)pttImg.getHeight()/pttImg.getWidth();
        float navAspect = (float)leftImg.getHeight()/leftImg.getWidth();

        // The PTT image is a third of the width and the arrows a fifth, with heights set by each
        // image's aspect ratio. Arrows are centred at 1/5 and 4/5 of the width, and everything is
        // centred vertically. With width 300 the PTT is 100 wide at left 100, the left arrow 60
        // wide at left 30, and the right arrow at left 210.
        int pttWidth = (int)(width/3.0f);
        int pttHeight = (int)(pttWidth*pttAspect);

        int navWidth = (int)(width/5.0f);
        int navHeight = (int)(navWidth*navAspect);

        int leftNavLeft = (1*width/5)-navWidth/2;
        int leftNavTop = (height/2)-navHeight/2;

        int rightNavLeft = (4*width/5)-navWidth/2;
        int rightNavTop = (height/2)-navHeight/2;

        int pttLeft = (width/2)-(pttWidth/2);
        int pttTop = (height/2)-(pttHeight/2);

        Rect pttSource = new Rect(0,0,pttImg.getWidth(),pttImg.getHeight());

        Rect pttDest = new Rect( pttLeft, pttTop, pttLeft+pttWidth, pttTop+pttHeight);

        if (pttState) canvas.drawBitmap(pttImg,pttSource,pttDest,redPaint);
        else canvas.drawBitmap(pttImg,pttSource,pttDest,null);

        Rect leftSource = new Rect(0,0,leftImg.getWidth(),leftImg.getHeight());
        Rect leftDest = new Rect( leftNavLeft, leftNavTop, leftNavLeft+navWidth, leftNavTop+navHeight);

        canvas.drawBitmap(leftImg,leftSource,leftDest,null);

        Rect rightSource = new Rect(0,0,rightImg.getWidth(),rightImg.getHeight());
        Rect rightDest = new Rect( rightNavLeft, rightNavTop, rightNavLeft+navWidth, rightNavTop+navHeight);

        canvas.drawBitmap(rightImg,rightSource,rightDest,null);
    }

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		// The central band is a square with side equal to the height, centred horizontally: width
		// 300 and height 130 give bounds 85 and 215. If the height exceeds the width, the bounds
		// fall outside the view and every touch counts as central.
		int leftBound = (width-height)/2;
		int rightBound = width - (width-height)/2;

		if (e.getX() >= leftBound && e.getX() <= rightBound)
		{
		switch (e.getAction())
		{
			// When user first pushes the PTT button:
			case MotionEvent.ACTION_DOWN:
				// When transmitting is not allowed, the press only beeps and shows the alert.
				// state stays false, so the following release cannot latch and just unkeys.
				if (!ADPeltaRen.handler.isOKToTransmit())
				{
					ADPeltaRen.handler.getRx().beep();
					ADPeltaRen.handler.clearAlertMessages();
					ADPeltaRen.handler.addAlertMessage("You will need the VFO or WATERFALL plug-in to use the PTT on HF!",3);
				}
				else if (pttLock == true)
				{
					// A press while latched unkeys at once but keeps the lock and tint; the
					// following release clears both.
					ADPeltaRen.handler.setPtt(false);
				}
				else
				{
					ADPeltaRen.handler.getRx().flushAudio();
					ADPeltaRen.handler.setPtt(true);
					setPTTColor(true);

					lockStart = e.getY();
					pttLock = false;
					state = true;
				}
				break;
		    // When user lets go of the PTT button:
			case MotionEvent.ACTION_UP:

				lockEnd = e.getY();

				if (pttLock)
				{
					pttLock = false;
					setPTTColor(false);
				}
				else
				{
					// Drag distance as a fraction of the view height. With height 130, a release
					// more than 78 pixels below the press latches PTT on instead of unkeying.
					float diff = (lockEnd - lockStart)/height;

					if (state && diff > 0.6f) pttLock = true;

					if (pttLock == false)
					{
						ADPeltaRen.handler.setPtt(false);
						setPTTColor(false);
					}

					state = false;
				}

			break;
		}
		}
		else
		{
			// Touches beside the PTT button act as left/right navigation
			if (cl != null && e.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Only a press sends a navigation command, so a slide that ends beside the button
				// sends none.
				if (e.getX() < leftBound) cl.sendCommand(1);
				else cl.sendCommand(2);
			}

			// A release beside the button, for example after sliding off it, goes through the same
			// latch and release rules, so PTT does not stay keyed. Only a press that keyed the PTT
			// (state) latches it.
			if (e.getAction() == MotionEvent.ACTION_UP)
			{
				lockEnd = e.getY();

				if (pttLock)
				{
					pttLock = false;
					setPTTColor(false);
					// Returning here skips the final invalidate, because setPTTColor has already
					// requested a redraw.
					return true;
				}

				float diff = (lockEnd - lockStart)/height;

				if (state && diff > 0.6f) pttLock = true;

				if (pttLock == false)
				{
					// Unkeys only if the handler reports PTT on, so releases after plain
					// navigation taps do not call setPtt.
					if (ADPeltaRen.handler.getPtt()) ADPeltaRen.handler.setPtt(false);
					setPTTColor(false);
				}

				state = false;
			}
		}

		// Returning true consumes every event, so the release always reaches this listener.
		this.invalidate(0,0,getWidth(),getHeight());

		return true;
	}

	void setPTTColor(boolean state)
	{
		pttState = state;
		invalidate();
	}

	 /**
	  * Multiplies each RGB channel of the drawn bitmap by the matching channel of the given value
	  * and adds nothing.
	  */
	 static ColorFilter screen()
	 {
		 	// Red tint for the active PTT button
		 	return new LightingColorFilter(33521792,0);
   }
}
