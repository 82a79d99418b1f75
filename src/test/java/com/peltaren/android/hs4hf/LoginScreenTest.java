package com.peltaren.android.hs4hf;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
		app = Robolectric.buildActivity(ADPeltaRen.class).setup();
		ShadowLooper.idleMainLooper();
		View root = app.get().getWindow().getDecorView();

		assertEquals(1, all(root, ADPeltaRenLogo.class).size());
		assertEquals(1, all(root, ADLoginButton.class).size());
		List<String> links = new ArrayList<>();
		for (Button b : all(root, Button.class)) links.add(b.getText().toString());
		assertEquals(List.of("Create Account", "Lost password", "Subscriptions"), links);
		List<EditText> fields = all(root, EditText.class);
		assertEquals("Callsign", fields.get(0).getText().toString());
		assertEquals("Password", fields.get(1).getText().toString());

		// Typing stores the callsign; the next start shows it and hands it to the handler
		fields.get(0).setText("dl1abc");
		fields.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
		app.pause().stop().destroy();
		app = Robolectric.buildActivity(ADPeltaRen.class).setup();
		ShadowLooper.idleMainLooper();
		EditText callsign = all(app.get().getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("dl1abc", callsign.getText().toString());
		assertEquals("DL1ABC", ADPeltaRen.handler.getCallsign());
	}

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
}
