package com.peltaren.android.hs4hf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;

import java.io.File;

/**
 * The launcher activity. It creates the one InputHandler that every part reaches as
 * ADPeltaRen.handler, and builds the skin.
 */
public class ADPeltaRen extends Activity {

	public static InputHandler handler;

	ADSkin skin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views read these while they are built
		handler = new InputHandler(this);
		handler.setMainActivity(this);
		handler.scale = getResources().getDisplayMetrics().density;
		handler.hsTypefacePlain = Typeface.DEFAULT;
		handler.hsTypefaceBold = Typeface.DEFAULT_BOLD;
		handler.userPrefs = getSharedPreferences("hs4hf", MODE_PRIVATE);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		handler.setDestinationPath(path);
		new File(path + "/Android/data/com.peltaren.android.hs4hf/plugins").mkdirs();

		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		skin = new ADSkin(layout, this);
		handler.setVersion(skin.getVersion());
		skin.draw();
		handler.setupAlertBox();
	}
}
