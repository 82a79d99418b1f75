/*
 * Tests InputHandler's services the way a plug-in uses them, each test in a fresh session logged
 * in as TEST1 against the stubs. Settings, rig data, spots, error reports, shop data, the audio
 * chain and small helpers are each driven through the handler. The results are checked in its
 * state, in the stubs' recorded requests or in started activities.
 */
package com.peltaren.android.hs4hf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.peltaren.stubs.HttpsStub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** InputHandler's services as a plug-in calls them, with the app logged in against the stubs. */
@RunWith(RobolectricTestRunner.class)
public class PluginServicesTest {

	RunningApp app;
	InputHandler h;

	@Before
	public void setUp() throws Exception {
		app = RunningApp.loggedIn();
		h = ADPeltaRen.handler;
	}

	@After
	public void tearDown() throws Exception {
		app.close();
	}

	@Test
	public void userSettingsAndMemoriesComeBack() {
		h.setRxQrg(12345);
		h.setFilter(4);
		// deepClone gives the memory its own copy, so changing RX_QRG to 42000 does not touch the
		// live parameters.
		Parameters stored = h.getParms().deepClone();
		stored.RX_QRG = 42000;
		h.setMemoryParameters(stored, 11);
		h.saveUserSettings("A");

		// Both the live parameters and memory 11 are reset, so the checked values can only come
		// from the settings saved under A.
		h.setParms(new Parameters());
		h.setMemoryParameters(new Parameters(), 11);
		h.getUserSettings("A");
		assertEquals(12345, h.getRxQrg());
		assertEquals(4, h.getFilter());
		assertEquals(42000, h.getMemory().getParameters(11).RX_QRG);
		// Only slot 11 was changed; slot 0 stays at its default of 0.
		assertEquals(0, h.getMemory().getParameters(0).RX_QRG);
	}

	@Test
	public void rigAssembliesAreSavedListedRenamedCopiedAndDeleted() {
		// Stored names are this prefix joined to the logged-in callsign TEST1 and the name given.
		String prefix = "peltaren_rig_scene_TEST1";
		// Umlauts and the characters plus, slash and equals check that the data comes back
		// unchanged.
		h.saveAssemblyData("<rig>ÄÖ+/=</rig>", "one", 0);
		assertArrayEquals(new String[] {prefix + "one"}, h.getAllAssemblyNames());
		assertEquals("<rig>ÄÖ+/=</rig>", h.getAssemblyData("one"));

		h.renameAssemblyData("one", "two");
		h.copyAssemblyData("two", "three");
		assertArrayEquals(new String[] {prefix + "two", prefix + "three"}, h.getAllAssemblyNames());
		assertEquals("<rig>ÄÖ+/=</rig>", h.getAssemblyData("three"));
		h.deleteAssemblyData("two");
		assertArrayEquals(new String[] {prefix + "three"}, h.getAllAssemblyNames());
		// A name that no longer exists gives an empty string.
		assertEquals("", h.getAssemblyData("two"));
	}

	@Test
	public void spotsAreLoggedAndFollowed() throws Exception {
		h.logSpot("TEST2", "123", "CQ");
		// A frequency of 123 kHz is refused at once with the server's message.
		assertEquals("SERVER [NAK]: Frequency error, please enter freq in kHz", h.getMessages().get(0).getMessage());
		h.logSpot("TEST2", "14205", "CQ DX & 73");
		// The accepted spot is answered asynchronously, so the test waits for the second message.
		app.waitFor(() -> h.getMessages().size() == 2, 10000);
		assertTrue(h.getMessages().get(1).getMessage().startsWith("[OK]"));
		assertEquals("CQ DX & 73", HttpsStub.spots.get(HttpsStub.spots.size() - 1).get("comment"));
		assertEquals(5, h.getMessages().get(1).getMsgType(0));

		// The HF page, with transmitting not allowed, follows the last spot
		RunningApp.touch(app.all(ADPTT.class).get(0), MotionEvent.ACTION_DOWN, 0.95f, 0.5f);
		app.waitFor(() -> h.getBand() == 7, 10000);
		assertEquals(5000, h.getRxQrg());
	}

	@Test
	public void errorReportsReachTheServer() {
		h.reportError("Audio stopped");
		String report = HttpsStub.errors.get(HttpsStub.errors.size() - 1);
		// The report begins with the callsign and the active server's IP, and ends with a blank
		// line and the text passed in.
		assertTrue(report.startsWith("Callsign: TEST1\nActive server: 127.0.0.1\n"));
		assertTrue(report.endsWith("\n\nAudio stopped"));
	}

	@Test
	public void shopDataIsFetchedCachedAndClickedThrough() throws Exception {
		File dir = new File(h.getDestinationPath(), "Android/data/com.peltaren.android.hs4hf/plugins");
		// Deleting the cached image and text makes the first load fetch them from the stub.
		new File(dir, "mbp001.png").delete();
		new File(dir, "mbp001.txt").delete();
		ADPlugin plugin = shopPlugin();
		plugin.loadShopData();
		app.waitFor(() -> plugin.getAdImage("test") != null && !plugin.getInfo().isEmpty(), 10000);
		assertEquals("HF VFO\nTune the HF bands and transmit with the remote transceiver.\n", plugin.getInfo());
		assertTrue(new File(dir, "mbp001.png").length() > 0);

		// Replacing the cached text shows that a second load reads the disk rather than the stub;
		// a newline is added to the text.
		Files.writeString(new File(dir, "mbp001.txt").toPath(), "Cached text");
		ADPlugin cached = shopPlugin();
		cached.loadShopData();
		assertEquals("Cached text\n", cached.getInfo());
		assertNotNull(cached.getAdImage("test"));

		// A release at x = 2 starts no activity; one at half the screen width opens the shop page
		// for plug-in MBP001.
		cached.clickToPurchase(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 10, 0));
		assertNull(shadowOf(app.controller.get()).getNextStartedActivity());
		cached.clickToPurchase(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, h.screenWidth / 2f, 10, 0));
		Intent shop = shadowOf(app.controller.get()).getNextStartedActivity();
		assertEquals("https://shop.example/purchase.php?plugin=MBP001", shop.getDataString());
	}

	ADPlugin shopPlugin() {
		ADPlugin plugin = new ADPlugin(app.controller.get());
		plugin.setPlugID("MBP001");
		plugin.setFileName("mbp001.jar");
		return plugin;
	}

	/**
	 * Records every audio frame it is handed; the clone keeps each frame as it was when it
	 * arrived.
	 */
	static class Listener extends ADPlugin {
		final List<byte[]> rx = new CopyOnWriteArrayList<>();
		final List<float[]> tx = new CopyOnWriteArrayList<>();

		Listener(int priority) {
			super(ADPeltaRen.handler.context);
			setHMBPriority(priority);
		}

		@Override
		public void processRxAudio(byte[] audio) {
			rx.add(audio.clone());
		}

		@Override
		public void processTxAudio(float[] audio) {
			tx.add(audio.clone());
		}
	}

	@Test
	public void audioChainHandsFramesToPluginsByPriority() throws Exception {
		Listener low = new Listener(1);
		Listener high = new Listener(5);
		h.registerOnHMB(low);
		h.registerOnHMB(high);
		// Registered plug-ins are kept by priority, highest first, whatever the order of
		// registration.
		assertEquals(List.of(high, low), h.HMBmodules);
		app.waitFor(() -> low.rx.size() > 10 && high.tx.size() > 3, 5000);
		// Receive frames arrive as 320 bytes and transmit frames as 160 floats.
		assertEquals(320, high.rx.get(5).length);
		assertEquals(160, low.tx.get(0).length);

		h.unRegisterFromHMB(low);
		assertEquals(List.of(high), h.HMBmodules);
	}

	static List<Integer> ids(Object[] antennas) {
		List<Integer> ids = new ArrayList<>();
		for (Object a : antennas) ids.add(((Antenna) a).getAntId());
		return ids;
	}

	@Test
	public void helpers() {
		// Filters 0, 1 and 2 give three, all six and one of the stub user's antennas, by id.
		assertEquals(List.of(183, 185, 188), ids(h.getFilteredAntennas(0)));
		assertEquals(List.of(183, 184, 185, 186, 187, 188), ids(h.getFilteredAntennas(1)));
		assertEquals(List.of(188), ids(h.getFilteredAntennas(2)));

		assertEquals(7, h.getBandByFreq(14205f));
		// A frequency of 123 kHz lies in no band and gives -1.
		assertEquals(-1, h.getBandByFreq(123f));
		h.validateQrgAndSet(14205000);
		assertEquals(7, h.getBand());
		assertEquals(5000, h.getRxQrg());
		h.validateQrgAndSet(145600000);
		assertEquals(14, h.getBand());
		assertEquals(60000, h.getRxQrg());
		// The value 99 is not accepted, so band 14 from the call before stays set.
		h.validateQrgAndSet(99);
		assertEquals(14, h.getBand());

		h.addFunction("F1", "setVolume", "int", "Volume", 0);
		// Adding the same function twice keeps one entry.
		h.addFunction("F1", "setVolume", "int", "Volume", 0);
		assertEquals(1, h.functions.size());
		h.registerEvent(3, 7, "12:00", "click");
		assertEquals(3, h.hsEvents.get(0).getEventId());
		assertEquals(7, h.hsEvents.get(0).getObjectId());

		String text = "Grüße aus München €";
		// The escaped text has no non-ASCII characters left, and decode brings back the original.
		assertFalse(InputHandler.unicodeEscape(text).contains("ü"));
		assertEquals(text, h.decode(InputHandler.unicodeEscape(text)));
		// Merging keeps the first array's order and adds only the strings that are new.
		assertArrayEquals(new String[] {"a", "b", "c"}, h.mergeStrings(new String[] {"a", "b"}, new String[] {"b", "c"}));
		assertEquals("JN58td", h.geoToGridSquare(48.1467, 11.6083));
		// The logged-in user's stored latitude and longitude give the same grid square.
		assertEquals("JN58td", h.geoToGridSquare(h.getLatDouble(), h.getLngDouble()));

		Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		// A white 4 by 4 bitmap comes back red at the same size.
		Bitmap red = h.changeImageColor(white, Color.RED);
		assertEquals(4, red.getWidth());
		assertEquals(Color.RED, red.getPixel(3, 3));
	}
}
