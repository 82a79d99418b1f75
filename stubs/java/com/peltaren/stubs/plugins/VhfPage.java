/*
 * Stand-in for the service's MBP000 plug-in page (outside code, served as mbp000.jar by the
 * account stub): shows its name.
 */
package com.peltaren.stubs.plugins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.peltaren.android.hs4hf.ADPlugin;

public class VhfPage extends ADPlugin {

	final Paint text = new Paint();

	public VhfPage(Context context) {
		super(context);
		setPlugID("MBP000");
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0x20, 0x40, 0x60));
		text.setColor(Color.WHITE);
		text.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(getName(), 20, getHeight() / 2f, text);
	}
}
