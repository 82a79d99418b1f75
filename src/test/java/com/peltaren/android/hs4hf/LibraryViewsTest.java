/*
 * Checks single views and helpers of the package inside a freshly started app, so that
 * ADPeltaRen.handler, its scale and its pager exist. Each test builds a view, lays it out with
 * draw at a fixed size, and reads single pixels or counts pixels near a colour. The network
 * classes are tested against a local socket or a stubbed stream instead of a real server.
 */
package com.peltaren.android.hs4hf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library views and helpers this package offers plug-ins, in the started app. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	RunningApp app;
	Context context;

	@Before
	public void setUp() throws Exception {
		// A new app per test, so views that read ADPeltaRen.handler find it filled in; context is
		// the activity itself.
		app = RunningApp.start();
		context = app.controller.get();
	}

	@After
	public void tearDown() throws Exception {
		app.close();
	}

	/**
	 * Measures with EXACTLY specs and lays the view out at the origin, so its size is exactly
	 * width by height; unpainted pixels stay transparent and read as 0.
	 */
	static Bitmap draw(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels inside the edges whose channels all lie within 0x18 of the colour's. */
	static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int x = 2; x < bitmap.getWidth() - 2; x++) {
			for (int y = 2; y < bitmap.getHeight() - 2; y++) {
				int p = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) < 0x18 && Math.abs(Color.green(p) - Color.green(color)) < 0x18
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 0x18) n++;
			}
		}
		return n;
	}

	@Test
	public void borderedTextViewDrawsALinePerBorder() {
		BorderedTextView view = new BorderedTextView(context);
		view.setBorders(new Border[] {new Border(BorderedTextView.BORDER_TOP, Color.RED, 4), new Border(BorderedTextView.BORDER_LEFT, Color.BLUE, 4)});
		Bitmap bitmap = draw(view, 100, 40);
		// Pixels inside the 4 px top and left lines show those colours; the bottom and right sides
		// have no Border, so they stay transparent.
		assertEquals(Color.RED, bitmap.getPixel(50, 1));
		assertEquals(Color.BLUE, bitmap.getPixel(1, 20));
		assertEquals(0, bitmap.getPixel(50, 38));
		assertEquals(0, bitmap.getPixel(98, 20));
	}

	@Test
	public void recessedButtonDrawsItsLabelInOnAndOffColours() {
		RecessedButton button = new RecessedButton(context, 80, 40, "40m");
		Bitmap off = draw(button, 80, 40);
		// Off: dark grey background at (10,10) and a grey label; on: blue background, a black
		// label and no grey pixels left.
		assertEquals(Color.rgb(0x30, 0x30, 0x30), off.getPixel(10, 10));
		assertTrue(count(off, Color.GRAY) > 10);
		button.setOn(true);
		Bitmap on = draw(button, 80, 40);
		assertEquals(Color.rgb(0x61, 0xa0, 0xd6), on.getPixel(10, 10));
		assertEquals(0, count(on, Color.GRAY));
		assertTrue(count(on, Color.BLACK) > 10);
	}

	@Test
	public void sampleAdapterGivesACheckBoxOrAButton() {
		ArrayList<SampleAdapter.Element> list = new ArrayList<>();
		SampleAdapter adapter = new SampleAdapter(context, list);
		list.add(adapter.new Element(0));
		list.add(adapter.new Element(1));
		assertTrue(adapter.getView(0, null, null) instanceof CheckBox);
		View button = adapter.getView(1, null, null);
		assertTrue(button instanceof Button && !(button instanceof CheckBox));
		// A Button passed as convertView comes back even for the CheckBox position, so the adapter
		// reuses whatever view it is given; the view type must match for this to work.
		assertEquals(button, adapter.getView(0, button, null));
		// Any other type shows as a Button, within the recycler's type count
		list.add(adapter.new Element(2));
		// Element type 2 maps to view type 1, the Button type, keeping the view type below the
		// recycler's count.
		assertEquals(1, adapter.getItemViewType(2));
	}

	@Test
	public void loginScreenMeasuresAndTracksTouches() {
		ADLoginScreen screen = new ADLoginScreen(context);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		screen.measure(unspecified, unspecified);
		// With no constraint the width is 280 dp times the density; AT_MOST 100 caps the width at
		// 100 and EXACTLY 50 fixes the height.
		assertEquals((int) (280 * ADPeltaRen.handler.scale), screen.getMeasuredWidth());
		screen.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		assertEquals(100, screen.getMeasuredWidth());
		assertEquals(50, screen.getMeasuredHeight());
		// A touch down at the centre sets state, and the matching touch up clears it.
		RunningApp.touch(screen, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		assertTrue(screen.state);
		RunningApp.touch(screen, MotionEvent.ACTION_UP, 0.5f, 0.5f);
		assertFalse(screen.state);
	}

	@Test
	public void bandSelectorPanelLabelsItsButtonsFromTheBands() {
		BandSelectorPanel panel = new BandSelectorPanel(context);
		// Sixteen buttons: index 0 is ENT, index 5 is 40m and index 15 is 70cm.
		assertEquals(16, panel.buttons.length);
		assertEquals("ENT", panel.buttons[0].label);
		assertEquals("40m", panel.buttons[5].label);
		assertEquals("70cm", panel.buttons[15].label);
	}

	@Test
	public void aFrequencyChoosesItsBandBeforeTheRadioStarts() {
		// validateQrgAndSet works before any login: 14205000 selects band 7 and leaves 5000 as the
		// RX frequency.
		ADPeltaRen.handler.validateQrgAndSet(14205000);
		assertEquals(7, ADPeltaRen.handler.getBand());
		assertEquals(5000, ADPeltaRen.handler.getRxQrg());
	}

	@Test
	public void pluginPageLaysOutTheChildrenAfterAHiddenOne() {
		ADPlugin page = new ADPlugin(context);
		View hidden = new View(context);
		hidden.setVisibility(View.GONE);
		Button shown = new Button(context);
		page.addView(hidden);
		page.addView(shown);
		// A GONE first child must not stop the visible child after it from getting a width.
		draw(page, 400, 300);
		assertTrue(shown.getWidth() > 0);
	}

	@Test
	public void lcdMemoriesStoreAndDeleteAmongEmptySlots() {
		ADLCD lcd = new ADLCD(context);
		// After one store without a slot the position is 1; after deleting position 0, the
		// frequency stored at slot 3 is found at position 0.
		lcd.storeInMemory("7055000");
		assertEquals(1, lcd.getMemPos());
		lcd.storeInMemory("14205000", 3);
		lcd.setMemPos(0);
		lcd.deleteActiveChannel();
		assertEquals("14205000", lcd.getMemory(0));
	}

	@Test
	public void firFilterGivesBackItsTapsForAnImpulse() {
		float[] taps = {0.5f, 0.25f, 0.125f};
		FIRFilter filter = new FIRFilter(3);
		// An impulse of 1 gives the first tap, 0.5; the block call on zeros then gives 0.25, 0.125
		// and 0, so the filter keeps its history between calls.
		assertEquals(0.5f, filter.do_filter(1f, taps), 0f);
		float[] rest = {0f, 0f, 0f};
		filter.do_filter(rest, 3, taps);
		assertArrayEquals(new float[] {0.25f, 0.125f, 0f}, rest, 0f);
	}

	@Test
	public void customViewPagerSwipesOnlyNearTheEdges() {
		// The pager needs at least one page before it handles touches; the width comes from
		// handler.screenWidth.
		CustomViewPager pager = ADPeltaRen.handler.pluginPager;
		ADPeltaRen.handler.pluginPages.add(new ADPlugin(context));
		ADPeltaRen.handler.pluginPagerAdapter.notifyDataSetChanged();
		int width = ADPeltaRen.handler.screenWidth;
		MotionEvent middle = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * 0.5f, 10, 0);
		pager.onInterceptTouchEvent(middle);
		// A down at half the width is not taken, one at 95% of the width is, and
		// setPagingEnabled(false) refuses every touch.
		assertFalse(pager.onTouchEvent(middle));
		MotionEvent edge = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * 0.95f, 10, 0);
		pager.onInterceptTouchEvent(edge);
		assertTrue(pager.onTouchEvent(edge));
		pager.setPagingEnabled(false);
		pager.onInterceptTouchEvent(edge);
		assertFalse(pager.onTouchEvent(edge));
	}

	@Test
	public void sslDebugConnectsToTheDevelopmentServer() throws Exception {
		// The server name passed is ignored, yet the connection succeeds, so the port alone
		// decides where SSL_DEBUG connects.
		SSL_DEBUG ssl = new SSL_DEBUG();
		ssl.setServer("ignored");
		ssl.setPort(5001);
		ssl.connect();
		assertTrue(ssl.isConnected());
		// The account stub reads the key line first, so the next line is taken as the login
		ssl.sendData("LOGIN:TEST1:" + ADPeltaRen.handler.getMD5Hash("secret"));
		assertTrue(ssl.getData().startsWith("LOGIN_OK:"));
		ssl.disconnect();
	}

	@Test
	public void accountSessionBytesArriveWholeAndTheirEndIsSeen() {
		SSL ssl = new SSL();
		// Sets connected and the stream directly, so no socket is needed; each read returns at
		// most 2 bytes.
		ssl.connected = true;
		ssl.inputstream = new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6}) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 2)); // as a block split over packets
			}
		};
		// Five bytes take reads of 2, 2 and 1 and come back whole; asking for 4 more gets only the
		// last byte, and the end of the stream marks the session as disconnected.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, ssl.getRawDataBytes(5));
		assertArrayEquals(new byte[] {6}, ssl.getRawDataBytes(4));
		assertFalse(ssl.isConnected());
	}

	@Test
	public void garbageBeforeAPacketIsSkipped() throws Exception {
		// Port 0 lets the system pick a free port, which the test then passes to TCPConnection.
		try (ServerSocket server = new ServerSocket(0)) {
			TCPConnection tc = new TCPConnection();
			tc.setIpPort("127.0.0.1", "" + server.getLocalPort());
			assertTrue(tc.connect(0));
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				// Eleven bytes of text come before the header and must be skipped.
				out.write("0123456789a".getBytes());
				byte[] data = new byte[200];
				data[0] = 'X';
				// Eight header bytes; the assertions read the command 73 from byte 2, the sequence
				// 9 from byte 4 and the length 200 from byte 6, each followed by a zero high byte.
				out.write(new byte[] {(byte) 0xaa, 0x55, 73, 0, 9, 0, (byte) 200, 0});
				out.write(data);
				out.flush();
				HSPacket packet = tc.readPacket();
				assertEquals(73, packet.getCommand());
				assertEquals(9, packet.getSequence());
				assertEquals(200, packet.getLen());
				assertArrayEquals(data, packet.getData());

				// A packet of 8192 bytes or more is read whole; a line after it comes as a line
				byte[] big = new byte[9000];
				// A nonzero last byte, so a read that stops short of 9000 bytes fails the
				// comparison.
				big[8999] = 7;
				// The length bytes 0x28, 0x23 come low byte first, giving 0x2328 = 9000, the size
				// of big.
				out.write(new byte[] {(byte) 0xaa, 0x55, 73, 0, 10, 0, 0x28, 0x23});
				out.write(big);
				out.write("LINE\n".getBytes());
				out.flush();
				assertArrayEquals(big, tc.readPacket().getData());
				assertEquals("LINE", tc.receiveLine());
			}
			tc.disconnect("");
		}
	}
}
