/*
 * Starts the activity twice to check the login screen: the first start counts the logo, the login
 * button, the three link buttons and the two fields. Text typed into the callsign field must show
 * again after a restart and reach the handler in capitals.
 */
package com.peltaren.android.hs4hf;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	ActivityController<ADPeltaRen> app;

	@After
	public void tearDown() {
		if (app != null) app.pause().stop().destroy();
	}

	@Test
	public void startsToTheLoginScreenAndRemembersTheCallsign() {
		// setup() runs create, start and resume; idling the main looper runs the UI work posted
		// during start-up.
		app = Robolectric.buildActivity(ADPeltaRen.class).setup();
		ShadowLooper.idleMainLooper();
		View root = app.get().getWindow().getDecorView();

		assertEquals(1, RunningApp.all(root, ADPeltaRenLogo.class).size());
		assertEquals(1, RunningApp.all(root, ADLoginButton.class).size());
		List<String> links = new ArrayList<>();
		for (Button b : RunningApp.all(root, Button.class)) links.add(b.getText().toString());
		// Exactly these three Buttons, in layout order, so the ADLoginButton found above is not
		// counted among them.
		assertEquals(List.of("Create Account", "Lost password", "Subscriptions"), links);
		List<EditText> fields = RunningApp.all(root, EditText.class);
		// The fields start with the words Callsign and Password as their text.
		assertEquals("Callsign", fields.get(0).getText().toString());
		assertEquals("Password", fields.get(1).getText().toString());

		// Typing stores the callsign; the next start shows it and hands it to the handler
		fields.get(0).setText("dl1abc");
		// The key-up event after setText is what stores the callsign.
		fields.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
		app.pause().stop().destroy();
		app = Robolectric.buildActivity(ADPeltaRen.class).setup();
		ShadowLooper.idleMainLooper();
		EditText callsign = RunningApp.all(app.get().getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("dl1abc", callsign.getText().toString());
		// The handler's callsign is the stored text in capitals: dl1abc becomes DL1ABC.
		assertEquals("DL1ABC", ADPeltaRen.handler.getCallsign());
	}
}
