/*
 * Robolectric tests that run the whole app against the local stub servers and check it through the
 * static ADPeltaRen.handler, the views RunningApp finds and the messages GatewayStub records. Each
 * test keeps its RunningApp in app, which tearDown closes. tearDown also resets the MBP001 stock,
 * because AccountStub keeps stock in a static map shared by every test in the run. The command and
 * page helpers note how many gateway messages came before they act and then wait only on newer
 * ones. That way a message repeated from earlier in a test cannot end the wait early.
 */
package com.peltaren.android.hs4hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;

import com.peltaren.stubs.AccountStub;
import com.peltaren.stubs.GatewayStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	RunningApp app;

	@After
	public void tearDown() throws Exception {
		// This runs first in tearDown, so even a test that failed after calling setStock cannot
		// leave MBP001 paid for the tests that follow it.
		AccountStub.setStock("MBP001", 0);
		if (app != null) app.close();
	}

	/**
	 * Reads ADPeltaRen.handler afresh on every call instead of keeping it, so each step uses
	 * whatever the field holds at that moment, also after a logout and a new login.
	 */
	InputHandler h() {
		return ADPeltaRen.handler;
	}

	/** Queues a command as the views and plug-ins do and waits until the gateway got the message. */
	void command(int objectClass, int objectId, String value, String expected) throws Exception {
		TxSpeexCodec codec = h().getTx().txCodec;
		app.waitFor(() -> codec.messagePtrIn == codec.messagePtrOut, 5000);
		// Only messages past this index count. B5 or Q61000 may already be in the list from an
		// earlier step, and matching the whole list would end the wait before this command was
		// sent.
		int before = GatewayStub.received.size();
		h().addCommand(0, objectClass, objectId, value);
		app.waitFor(() -> GatewayStub.received.subList(before, GatewayStub.received.size()).contains(expected), 5000);
	}

	/** Taps the PTT bar beside the button to turn the page and waits until the gateway got the band message. */
	void page(float x, String band) throws Exception {
		int before = GatewayStub.received.size();
		// From the first page, a tap at 0.95 turns to page 1 and band B5, and a tap at 0.05 turns
		// back to page 0 and band B14, as radioScreenTouchesMoveLockAndSelectBands asserts.
		RunningApp.touch(app.all(ADPTT.class).get(0), MotionEvent.ACTION_DOWN, x, 0.5f);
		app.waitFor(() -> GatewayStub.received.subList(before, GatewayStub.received.size()).contains(band), 5000);
	}

	void ptt(int action, float y) {
		// Always taps at x 0.5, between the ends that page taps. Only y changes: 0.1 for a press
		// near the top, 0.9 near the bottom.
		RunningApp.touch(app.all(ADPTT.class).get(0), action, 0.5f, y);
	}

	@Test
	public void loginReachesTheRadioScreen() throws Exception {
		// A stored page order naming a place beyond the pages loaded is passed over
		RuntimeEnvironment.getApplication().getSharedPreferences("hs4hf", 0).edit().putString("PLUGIZER", "MBP000:5").commit();
		app = RunningApp.loggedIn();

		File plugins = new File(h().getDestinationPath(), "Android/data/com.peltaren.android.hs4hf/plugins");
		for (String id : new String[] {"MBP000", "MBP001"}) {
			String jar = new File(plugins, id.toLowerCase() + ".jar").getPath();
			// Each jar on disk must hash to the checksum the account listed. AccountStub builds
			// each jar once, with entry time 0, and caches it, so the listed md5 and the
			// downloaded bytes agree.
			assertEquals(h().getAuthorizedPluginById(id).getCheckSum(), h().getFileMD5Checksum(jar));
		}
		assertEquals(2, h().pluginPages.size());
		assertEquals("MBP000", h().pluginPages.get(0).getPlugID());
		assertEquals("MBP001", h().pluginPages.get(1).getPlugID());
		assertEquals(1, app.all(ADLCD.class).size());
		assertEquals("HF Multiband", h().getActiveAntennaName());
		assertEquals("LSB", h().getModeString(h().getMode()));
		assertEquals(1, h().getFilter());

		// A jar replaced on disk is not the listed one, so it is not loaded
		Files.copy(new File(plugins, "mbp000.jar").toPath(), new File(plugins, "mbp001.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertNull(app.controller.get().skin.createNewPlugin(h().getAuthorizedPluginById("MBP001")));
	}

	@Test
	public void wrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
		app = RunningApp.start();
		// AccountStub compares the md5 of the users.txt password with the third field of the LOGIN
		// line, so "wrong" matches no user and gets the LOGIN_ERROR text awaited below.
		app.login(RunningApp.CALLSIGN, "wrong");
		app.waitFor(() -> h().peltaRenAlert.message.contains("LOGIN_ERROR:Wrong callsign or password"), 10000);
		assertEquals(HSConstant.APPLICATION_IDLE, h().applicationMode);
		assertFalse(h().isLoggedIn());
		assertEquals(2, app.all(EditText.class).size());
	}

	@Test
	public void radioScreenTouchesMoveLockAndSelectBands() throws Exception {
		app = RunningApp.loggedIn();
		ADLCD lcd = app.all(ADLCD.class).get(0);
		// Held 1100 ms between down and up, this press turns the frequency lock on; the short
		// press after it turns the lock off.
		RunningApp.touch(lcd, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		Thread.sleep(1100);
		RunningApp.touch(lcd, MotionEvent.ACTION_UP, 0.5f, 0.5f);
		assertTrue(h().isFreqLock());
		RunningApp.touch(lcd, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		RunningApp.touch(lcd, MotionEvent.ACTION_UP, 0.5f, 0.5f);
		assertFalse(h().isFreqLock());

		page(0.95f, "B5");
		assertEquals(1, h().pluginPager.getCurrentItem());
		assertEquals(5, h().getBand());
		page(0.05f, "B14");
		assertEquals(0, h().pluginPager.getCurrentItem());
		assertEquals(14, h().getBand());

		// A short press with the lock off goes to the first page
		page(0.95f, "B5");
		RunningApp.touch(lcd, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		RunningApp.touch(lcd, MotionEvent.ACTION_UP, 0.5f, 0.5f);
		assertEquals(0, h().pluginPager.getCurrentItem());
	}

	@Test
	public void pttKeysOnVhfAndLatchesOnADragDown() throws Exception {
		app = RunningApp.loggedIn();
		page(0.95f, "B5");
		page(0.05f, "B14");
		assertEquals(14, h().getBand());

		// Cleared so the waits for T1 and T0 see only this press and release.
		GatewayStub.received.clear();
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		assertTrue(h().getPtt());
		assertFalse(h().getRx().rxCodec.rxon);
		app.waitFor(() -> GatewayStub.received.contains("T1"), 5000);
		ptt(MotionEvent.ACTION_UP, 0.5f);
		assertFalse(h().getPtt());
		assertTrue(h().getRx().rxCodec.rxon);
		app.waitFor(() -> GatewayStub.received.contains("T0"), 5000);

		ptt(MotionEvent.ACTION_DOWN, 0.1f);
		// Down near the top and up near the bottom is a drag down, which latches: getPtt stays
		// true after the finger lifts, and a plain press and release at the middle unlatches it.
		ptt(MotionEvent.ACTION_UP, 0.9f);
		assertTrue(h().getPtt());
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		ptt(MotionEvent.ACTION_UP, 0.5f);
		assertFalse(h().getPtt());

		// A press near the top, then an arrow tapped low: nothing latches, the next press keys
		ptt(MotionEvent.ACTION_DOWN, 0.1f);
		ptt(MotionEvent.ACTION_UP, 0.1f);
		RunningApp.touch(app.all(ADPTT.class).get(0), MotionEvent.ACTION_DOWN, 0.05f, 0.9f);
		RunningApp.touch(app.all(ADPTT.class).get(0), MotionEvent.ACTION_UP, 0.05f, 0.9f);
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		assertTrue(h().getPtt());
		ptt(MotionEvent.ACTION_UP, 0.5f);
	}

	@Test
	public void pttOnHfNeedsThePaidVfoPlugin() throws Exception {
		app = RunningApp.loggedIn();
		// Band 5 with MBP001 at stock 0, the value tearDown restores, so the press is refused.
		page(0.95f, "B5");
		assertEquals(5, h().getBand());
		List<Integer> writes = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> writes.add(audio.length));
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		assertFalse(h().getPtt());
		app.waitFor(() -> writes.contains(800), 5000); // the beep
		app.waitFor(() -> h().peltaRenAlert.message.contains("You will need the VFO or WATERFALL plug-in"), 5000);
	}

	@Test
	public void pttOnHfWithThePaidVfoButNotOnBroadcast() throws Exception {
		// Set before the app starts, so any plug list AccountStub sends in this session reports
		// MBP001 with stock 1.
		AccountStub.setStock("MBP001", 1);
		app = RunningApp.loggedIn();
		page(0.95f, "B5");
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		assertTrue(h().getPtt());
		ptt(MotionEvent.ACTION_UP, 0.5f);

		command(29, 4, "", "B4");
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		assertFalse(h().getPtt());
		app.waitFor(() -> h().peltaRenAlert.message.contains("Mobile TX not available for BC band"), 5000);
	}

	@Test
	public void receivedAudioAndInlineDataReachTheApp() throws Exception {
		List<byte[]> played = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.add(audio.clone()));
		app = RunningApp.loggedIn();
		app.waitFor(() -> h().getRxVU() > 1 && played.size() > 20, 5000);
		boolean tone = false;
		for (byte[] frame : played.subList(10, played.size() - 1)) {
			// Samples are little-endian 16-bit: the low byte is masked to 0..255 and the signed
			// high byte is shifted up. Bytes 0xE8, 0x03 give 232 + 768 = 1000, which is not yet a
			// tone, while 0xE9, 0x03 give 1001.
			for (int i = 0; i + 1 < frame.length; i += 2) tone |= Math.abs((short) ((frame[i] & 0xff) | frame[i + 1] << 8)) > 1000;
		}
		assertTrue(tone);

		GatewayStub.broadcast("WServer restarts at noon");
		GatewayStub.broadcast("HDX de TEST2: 14205.0 TEST3");
		app.waitFor(() -> h().getMessages().size() >= 2, 5000);
		assertEquals("Server restarts at noon", h().getMessages().get(0).getMessage());
		assertEquals(2, h().getMessages().get(0).getMsgType(0));
		assertEquals(4, h().getMessages().get(1).getMsgType(0));

		command(15, 7, "90", "D90");
		// GatewayStub answers a D message with XAZI_SET and an A message with XANT_SET. These
		// inline replies are what the confirmed flags wait for.
		app.waitFor(() -> h().getAzimuthConfirmed(), 5000);
		command(15, 6, "188", "A188 0");
		app.waitFor(() -> h().getAntennaConfirmed(), 5000);
	}

	@Test
	public void controlsReachTheGateway() throws Exception {
		app = RunningApp.loggedIn();
		h().addCommand(0, 5, 20, "7100.5"); // not a whole number: ignored, the session goes on
		command(5, 20, "60000", "Q60000");
		app.waitFor(() -> GatewayStub.received.contains("X60000"), 5000);
		// Command (2, 12, "1000") moves the frequency by 1000 from the current 60000, so the
		// gateway gets Q61000.
		command(2, 12, "1000", "Q61000");
		command(29, 7, "", "B7");
		command(3, 1, "", "M1");
		command(7, 3, "", "F3");
		command(31, 255, "", "P108");
		command(15, 6, "188", "A188 0");

		// Memory 3: empty, so the settings are stored; recalled after a change
		h().addCommand(0, 6, 3, "");
		// Memory 3 is empty, so this command stores the current settings and its RX_QRG becomes
		// 61000. After the change to 62000, the same command recalls it and sends Q61000.
		app.waitFor(() -> h().getMemory().getParameters(3).RX_QRG == 61000, 5000);
		command(5, 20, "62000", "Q62000");
		command(6, 3, "", "Q61000");
		assertEquals(61000, h().getRxQrg());

		command(20, 17, "hello", "Chello");
		app.waitFor(() -> !h().getMessages().isEmpty(), 5000);
		// GatewayStub echoes chat as I, then the callsign upper-cased, a colon and the text. The
		// stored message drops the I.
		assertEquals("TEST1: hello", h().getMessages().get(0).getMessage());
		assertEquals(5, h().getMessages().get(0).getMsgType(0));
	}

	@Test
	public void logoutTimeoutAndLostConnectionReturnToTheLoginScreen() throws Exception {
		app = RunningApp.loggedIn();
		h().addCommand(0, 15, 1, "0");
		app.waitFor(() -> h().getVolume() == 0, 5000);
		// On VHF, the PTT pressed right before the logout
		page(0.95f, "B5");
		page(0.05f, "B14");
		ptt(MotionEvent.ACTION_DOWN, 0.5f);
		assertTrue(h().getPtt());
		Thread.sleep(100); // the recording thread now drops the frames read before the press (380 ms)
		// Any uncaught exception from any thread during the logout is collected instead of passing
		// to the old handler, which is put back after the wait.
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		h().addCommand(0, 12, 0, "1");
		app.waitFor(() -> h().applicationMode == HSConstant.APPLICATION_IDLE && app.all(EditText.class).size() == 2, 10000);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertFalse(h().isLoggedIn());
		assertEquals(List.of(), crashes); // the recording thread ended its loop, the recorder was not pulled away

		app.login(RunningApp.CALLSIGN, RunningApp.PASSWORD);
		app.waitFor(() -> h().applicationMode == HSConstant.APPLICATION_RUNNING, 30000);
		app.waitFor(() -> h().peltaRenAlert.message.contains("Volume is off"), 5000);
		h().setRadioTimeout(1);
		h().resetRadioTimer();
		app.waitFor(() -> h().applicationMode == HSConstant.APPLICATION_IDLE && app.all(EditText.class).size() == 2, 10000);

		app.login(RunningApp.CALLSIGN, RunningApp.PASSWORD);
		app.waitFor(() -> h().applicationMode == HSConstant.APPLICATION_RUNNING, 30000);
		// Closes every gateway connection from the server side. The app must notice this and
		// return to the login screen without any logout command.
		GatewayStub.dropAll();
		app.waitFor(() -> h().applicationMode == HSConstant.APPLICATION_IDLE && app.all(EditText.class).size() == 2, 10000);
	}
}
