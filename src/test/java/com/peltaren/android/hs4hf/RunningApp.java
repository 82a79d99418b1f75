/*
 * Test helper that starts the stubs and ADPeltaRen under Robolectric, and that stands in for the
 * user. It keeps the main looper turning while a test waits on the worker thread, finds views by
 * type, types text and taps views. A test calls start or loggedIn first, and close at the end, so
 * no session thread runs on into the next test.
 */
package com.peltaren.android.hs4hf;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peltaren.stubs.GatewayStub;
import com.peltaren.stubs.Stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives ADPeltaRen as the host would: starts the stubs, paces the microphone at a 20 ms frame
 * per 20 ms, keeps the main looper running while it waits, and types and taps like a user.
 */
class RunningApp {

	/**
	 * Credentials the stubs accept; loggedIn reaches running mode with them.
	 */
	static final String CALLSIGN = "TEST1";
	static final String PASSWORD = "secret";

	ActivityController<ADPeltaRen> controller;

	static RunningApp start() throws Exception {
		Stubs.start();
		// Clears what the gateway stub recorded, so each test sees only its own traffic.
		GatewayStub.received.clear();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(20); // real time: Robolectric's SystemClock.sleep only moves its clock on
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// Every read reports the full size requested, so the app always gets whole frames.
				return sizeInBytes;
			}
		});
		RunningApp app = new RunningApp();
		app.controller = Robolectric.buildActivity(ADPeltaRen.class).setup();
		ShadowLooper.idleMainLooper();
		return app;
	}

	static RunningApp loggedIn() throws Exception {
		RunningApp app = start();
		app.login(CALLSIGN, PASSWORD);
		// Up to 30 s for the login, then for the plug-in pages, then until the transmit codec's
		// read and write positions meet.
		app.waitFor(() -> ADPeltaRen.handler.applicationMode == HSConstant.APPLICATION_RUNNING, 30000);
		app.waitFor(() -> ADPeltaRen.handler.pluginPager.getChildCount() > 0, 5000);
		TxSpeexCodec codec = ADPeltaRen.handler.getTx().txCodec;
		app.waitFor(() -> codec.messagePtrIn == codec.messagePtrOut, 5000);
		return app;
	}

	View root() {
		return controller.get().getWindow().getDecorView();
	}

	<T extends View> List<T> all(Class<T> type) {
		return all(root(), type);
	}

	/**
	 * Depth-first, the view itself before its children, so the list follows layout order; callers
	 * rely on index 0 being the callsign field.
	 */
	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Types the credentials into the login fields and presses the login button. */
	void login(String callsign, String password) {
		List<EditText> fields = all(EditText.class);
		type(fields.get(0), callsign);
		type(fields.get(1), password);
		touch(all(ADLoginButton.class).get(0), MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
	}

	static void type(EditText field, String text) {
		field.setText(text);
		// The key-up event after setText lets the field's key handling react, as if the user had
		// typed.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
	}

	/** A touch at a fraction of the view's width and height. */
	static void touch(View view, int action, float x, float y) {
		// Coordinates are fractions of the view's current size, so the view must be laid out
		// first; the event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, action, view.getWidth() * x, view.getHeight() * y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Keeps the main looper running until the condition holds; fails after the time given. */
	void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The time is checked before each idle, so a condition that never holds fails after
			// the limit and does not hang.
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs the UI work posted by the change that met the condition.
		ShadowLooper.idleMainLooper();
	}

	/** Logs out if needed, so no thread of this session outlives it, and ends the activity. */
	void close() throws InterruptedException {
		// Logs out unless the app is idle and logged out, waiting up to 20 s for idle so the
		// network threads end.
		if (ADPeltaRen.handler.applicationMode != HSConstant.APPLICATION_IDLE || ADPeltaRen.handler.isLoggedIn()) {
			ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "test");
			waitFor(() -> ADPeltaRen.handler.applicationMode == HSConstant.APPLICATION_IDLE, 20000);
		}
		controller.pause().stop().destroy();
		// Destroy clears running; the worker then stops after its current pass, and join waits at
		// most 2 s for it.
		controller.get().worker.join(2000);
	}
}
