package com.peltaren.android.hs4hf;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

///////////////////////////////////////////////////////////////////////////////////////////////////
//	HS4HF Login Button
///////////////////////////////////////////////////////////////////////////////////////////////////

public class ADLoginButton extends ImageView implements View.OnTouchListener
{
	int width;
	int height;
	Context context;
	boolean state = false;
	float scale;
	

	public ADLoginButton(Context context) 
	{
		super(context);
		scale = ADPeltaRen.handler.scale;
		
		this.setImageResource(R.drawable.hs4_mobile_login_button);
		
		this.setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// With no exact size given, the button asks for a square 130 units on a side.
		int desiredWidth = (int)(130*scale);
		int desiredHeight = (int)(130*scale);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		//Measure Width
		if (widthMode == MeasureSpec.EXACTLY) 
		{
			//Must be this size
			width = widthSize;
		} 
		else if (widthMode == MeasureSpec.AT_MOST) 
		{
			//Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			//Be whatever you want
			width = desiredWidth;
		}
		//Measure Height
		if (heightMode == MeasureSpec.EXACTLY) 
		{
			//Must be this size
			height = heightSize;
		} 
		else if (heightMode == MeasureSpec.AT_MOST) 
		{
			//Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			//Be whatever you want
			height = desiredHeight;
		}		
		//MUST CALL THIS
		setMeasuredDimension(width, height);	
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Only react to touches inside the centered square area
			if (event.getX()>(width/2-height/2) && event.getX()<(width/2+height/2))
			{
				// The command goes out on press, not on release, once for each touch-down inside
				// the square.
				ADPeltaRen.handler.addCommand(HSConstant.CLASS_LOGIN, "1"); // login command
				state = true;
			}
			break;
		case MotionEvent.ACTION_UP:					
			state = false;
			break;
		}
		// The whole view is redrawn after every event, so the state change always shows.
		this.invalidate(0, 0, getWidth(), getHeight());
		// Claiming the down event is what keeps the release event coming so state is reset.
		return true;
	}

}
