package com.peltaren.android.hs4hf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a phone would (README: "Start the app"): builds ADPeltaRen with
 * Robolectric, keeps the main looper running for launch.seconds and saves a PNG of the window to
 * launch.png. It is the host's part only and is run on its own with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("launch.seconds", 5);
		File png = new File(System.getProperty("launch.png", "target/screenshot.png")).getAbsoluteFile();

		ActivityController<ADPeltaRen> app = Robolectric.buildActivity(ADPeltaRen.class).setup();
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		save(app.get(), png);
		System.out.println("Screenshot: " + png);
		app.pause().stop().destroy();
	}

	static void save(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
