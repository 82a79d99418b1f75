/*
 * Stand-in for the service's MBP001 plug-in page (outside code, served as mbp001.jar by the
 * account stub): shows its name.
 */
package com.peltaren.stubs.plugins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.peltaren.android.hs4hf.ADPlugin;

public class VfoPage extends ADPlugin {

	final Paint text = new Paint();

	public VfoPage(Context context) {
		super(context);
		setPlugID("MBP001");
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0x50, 0x30, 0x10));
		text.setColor(Color.WHITE);
		text.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(getName(), 20, getHeight() / 2f, text);
	}
}
