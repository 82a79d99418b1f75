/*
 * Shows a logo image that, when a touch on it is released, asks the system to open a demo video
 * through the main activity held by the shared handler.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

///////////////////////////////////////////////////////////////////////////////////////////////////
//	HS4HF Logo view, plays the demo video when tapped
///////////////////////////////////////////////////////////////////////////////////////////////////

public class ADPeltaRenLogo extends ImageView implements View.OnTouchListener
{
	int width;
	int height;
	Context context;
	boolean state = false;

	public ADPeltaRenLogo(Context context) 
	{
		super(context);
		ADPeltaRen.handler.getLoginCounter();
		this.setImageResource(R.drawable.peltaren_logo_metal_demo);
		this.setOnTouchListener(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// On release, play the demo video
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			ADPeltaRen.handler.getLoginCounter();
			try
			{
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setDataAndType(Uri.parse("https://videos.example/demo.mp4"), "video/*");
				ADPeltaRen.handler.mainActivity.startActivity(in);
			}
			catch (Exception e)
			{
			}
		}
		// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP that
		// starts the video.
		return(true); // indicate event was handled
	}
	
	public void sendCommand(String key, String value)
	{
	}
}
