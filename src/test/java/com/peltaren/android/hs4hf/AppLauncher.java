/*
 * Runs the whole app under Robolectric for a set number of seconds, then saves the drawn window
 * and prints the final mode and messages. Its settings come from system properties, so it can be
 * run from the command line without changing code.
 */
package com.peltaren.android.hs4hf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app the way a phone would (README: "Start the app"): starts the stubs, builds
 * ADPeltaRen with Robolectric, types launch.callsign and launch.password and presses login when
 * they are given, keeps the main looper running for launch.seconds and saves a PNG of the window
 * to launch.png. It is the host's part only and is run on its own with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("launch.seconds", 5);
		// Resolved to an absolute path, so the printed location is complete whatever the working
		// folder is.
		File png = new File(System.getProperty("launch.png", "target/screenshot.png")).getAbsoluteFile();

		RunningApp app = RunningApp.start();
		String callsign = System.getProperty("launch.callsign");
		// Logs in only when a callsign is given; the password then defaults to empty.
		if (callsign != null) app.login(callsign, System.getProperty("launch.password", ""));
		long end = System.currentTimeMillis() + seconds * 1000;
		// The limit is one second longer than the wait, so the time condition is met before
		// waitFor can fail.
		app.waitFor(() -> System.currentTimeMillis() >= end, seconds * 1000 + 1000);
		save(app.controller.get(), png);
		System.out.println("Screenshot: " + png);
		System.out.println("Mode " + ADPeltaRen.handler.applicationMode + ", messages:");
		for (Message m : ADPeltaRen.handler.getMessages()) System.out.println("  " + m.getMessage());
		app.close();
	}

	/**
	 * Draws the decor view at its laid-out size into an ARGB bitmap; the PNG format ignores the
	 * quality value of 100.
	 */
	static void save(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the target folder first, so a default path under target works on a clean
		// checkout.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
