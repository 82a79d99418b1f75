/*
 * Image view whose constructor makes one 100 by 50 RecessedButton per band, labeled from
 * ADPeltaRen.handler.bands, which must already hold MAX_BANDS entries; its draw method paints
 * nothing.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class BandSelectorPanel extends ImageView{

	RecessedButton[] buttons = new RecessedButton[HSConstant.MAX_BANDS];
	
	public BandSelectorPanel(Context context) {
		super(context);
		for(int i = 0; i < HSConstant.MAX_BANDS; i++)
		{
			buttons[i] = new RecessedButton(context, 100, 50, ADPeltaRen.handler.bands[i].getLabel());
		}
	}
	
	protected void draw(int width, int height, Canvas canvas)
	{
		
	}

}
