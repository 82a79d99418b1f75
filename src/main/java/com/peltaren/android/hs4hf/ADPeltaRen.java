/*
 * Starts the app and runs its session loop. onCreate fills the shared InputHandler, draws the skin
 * and starts one worker thread. Every 20 ms that thread runs the queued commands and then acts on
 * handler.applicationMode. The modes form a cycle: login() leads to loading, or back to idle;
 * loading waits for the radio and the plug-ins, then moves to running; running falls to logout
 * when the timer ends or a connection drops; logout() returns to idle. An exception in any pass
 * also leads to logout, and the running flag, cleared in onDestroy, ends the loop.
 */
package com.peltaren.android.hs4hf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;

import java.io.File;

/**
 * The launcher activity. It creates the one InputHandler that every part reaches as
 * ADPeltaRen.handler, builds the skin, and runs the application modes on a worker thread.
 */
public class ADPeltaRen extends Activity {

	/**
	 * Static, and replaced by each onCreate, so code that holds the old instance across a restart
	 * of the activity keeps a handler that is no longer used.
	 */
	public static InputHandler handler;

	ADSkin skin;
	Thread worker;
	/**
	 * Volatile because onDestroy writes it on the main thread while the worker reads it on every
	 * pass.
	 */
	volatile boolean running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views read these while they are built
		handler = new InputHandler(this);
		handler.setMainActivity(this);
		// Display density, which views multiply their dp sizes by; for example, 280 dp on a
		// density of 2.0 gives 560 px.
		handler.scale = getResources().getDisplayMetrics().density;
		handler.hsTypefacePlain = Typeface.DEFAULT;
		handler.hsTypefaceBold = Typeface.DEFAULT_BOLD;
		handler.userPrefs = getSharedPreferences("hs4hf", MODE_PRIVATE);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		handler.setDestinationPath(path);
		// mkdirs returns false when the folder already exists; the result is ignored, so a later
		// start goes on as before.
		new File(path + "/Android/data/com.peltaren.android.hs4hf/plugins").mkdirs();

		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		skin = new ADSkin(layout, this);
		handler.setVersion(skin.getVersion());
		skin.draw();
		// Runs after draw(), once the views that the alert box uses have been built.
		handler.setupAlertBox();

		running = true;
		// The mode loop blocks on network calls in login(), so it runs here rather than on the
		// main thread.
		worker = new Thread(new Runnable() {
			public void run() {
				runModes();
			}
		}, "ADPeltaRen worker");
		worker.start();
	}

	@Override
	protected void onDestroy() {
		// Only asks the worker to stop; it leaves the loop after its current pass and its 20 ms
		// sleep, and onDestroy does not wait for it.
		running = false;
		super.onDestroy();
	}

	/**
	 * Processes the queued commands and acts on the application mode, until the activity ends.
	 */
	void runModes() {
		long nextSecond = System.currentTimeMillis() + 1000;
		while (running) {
			try {
				// Calls ProcessCommand.process QUEUE_SIZE times in every pass, before the mode is
				// looked at.
				for (int i = 0; i < InputHandler.QUEUE_SIZE; i++) {
					new ProcessCommand().process();
				}
				switch (handler.applicationMode) {
				case HSConstant.APPLICATION_LOGIN:
					login();
					break;
				case HSConstant.APPLICATION_LOADING:
					// Loading ends early if the session was lost; otherwise the loop polls every
					// 20 ms until both the radio login and the modules are ready.
					if (!handler.isLoggedIn()) {
						handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "ADPeltaRen(1)");
					} else if (handler.isRadioLoggedin() && handler.isModulesLoaded()) {
						// The transmitter starts before the radio, and the login screen is hidden
						// only once both have started.
						handler.getTx().start();
						handler.startRadio();
						skin.setLoginScreenActive(false);
						handler.setApplicationMode(HSConstant.APPLICATION_RUNNING, "ADPeltaRen(2)");
					}
					break;
				case HSConstant.APPLICATION_RUNNING:
					// Catches up one second per 20 ms pass: if the loop was late by 3 s, the next
					// three passes each decrement the timer once.
					if (System.currentTimeMillis() >= nextSecond) {
						nextSecond += 1000;
						handler.decrementRadioTimer();
					}
					if (handler.isRadioTimerUp() || !handler.isLoggedIn() || !handler.getTCPConnection().isConnected()
							|| !handler.ssl.isConnected()) {
						handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "ADPeltaRen(3)");
					}
					break;
				case HSConstant.APPLICATION_LOGOUT:
					logout();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.addAlertMessage("Error: " + e + "\n", 2);
				handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "ADPeltaRen(4)");
			}
			// Outside running mode the deadline keeps moving, so the first second in running mode
			// is a full one and no late decrements pile up.
			if (handler.applicationMode != HSConstant.APPLICATION_RUNNING) {
				nextSecond = System.currentTimeMillis() + 1000;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the worker at once, even while running is still true.
				return;
			}
		}
	}

	/**
	 * Signs in on the account session of a server, loads the user's antennas and plug-ins, and
	 * connects to the radio gateway. Ends in mode 3, or back at the login screen.
	 */
	void login() {
		skin.updateCredentials();
		// The connection target is picked at random from the freshly loaded list; with no server,
		// the app goes straight back to idle.
		handler.loadServers(HSConstant.HS_PORT, HSConstant.SSL_PORT);
		Server server = handler.getRandomServer();
		if (server == null) {
			loginFailed("Can't connect to servers.\n", HSConstant.APPLICATION_IDLE);
			return;
		}
		handler.activeServer = server;

		handler.ssl = new SSL();
		handler.ssl.setServer(server.getIP());
		handler.ssl.setPort(server.getSSLPort());
		handler.ssl.connect();
		if (!handler.ssl.isConnected()) {
			loginFailed("Can't connect to the account server.\n", HSConstant.APPLICATION_IDLE);
			return;
		}
		// The password leaves the device only as its MD5 hash, after the callsign, separated by
		// colons.
		handler.ssl.sendData("LOGIN:" + handler.getCallsign() + ":" + handler.getMD5Hash(handler.getPassword()));
		String answer = null;
		try {
			answer = handler.ssl.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A thrown read is treated like a null answer; either way the session is closed and the
		// user sees a reason.
		if (answer == null || !answer.startsWith("LOGIN_OK:")) {
			handler.ssl.disconnect();
			loginFailed((answer == null ? "No answer from the account server." : answer) + "\n", HSConstant.APPLICATION_IDLE);
			return;
		}
		// The limit of -1 keeps empty trailing fields, so the field positions 1 to 6 stay fixed
		// even when some values are empty.
		String[] user = answer.split(":", -1);
		handler.setUIdMd5(user[1]);
		handler.setUserName(user[2]);
		handler.setQth(user[3]);
		handler.setLat(user[4]);
		handler.setLng(user[5]);
		handler.setSubStatus(user[6]);
		handler.setLoggedIn(true);

		// Antennas first: the plug list marks the owned ones
		handler.loadAntennas();
		handler.getAuthorizedPlugins(this);
		handler.checkPluginFilesOnDisk();
		if (handler.applicationMode != HSConstant.APPLICATION_LOGIN) {
			// A list or a plug-in could not be loaded: it has told the user
			handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "ADPeltaRen(8)");
			return;
		}

		TCPConnection tc = new TCPConnection();
		tc.setIpPort(server.getIP(), "" + server.getServerPort());
		if (!tc.connect(0)) {
			// The account session is open and the user is marked logged in by now, so this failure
			// goes to logout, which closes them, rather than to idle.
			loginFailed("Can't connect to the radio server.\n", HSConstant.APPLICATION_LOGOUT);
			return;
		}
		handler.setTCPConnection(tc);
		Receiver rx = new Receiver();
		Transmitter tx = new Transmitter();
		handler.setRx(rx);
		handler.setTx(tx);
		// The receiver is linked to the transmitter before either one starts.
		rx.setTransmitter(tx);
		tx.login();
		rx.start();
		// Moves on only if nothing changed the mode during tx.login() or the receiver start, so a
		// logout set there is not overwritten.
		if (handler.applicationMode == HSConstant.APPLICATION_LOGIN) {
			handler.setApplicationMode(HSConstant.APPLICATION_LOADING, "ADPeltaRen(5)");
		}
	}

	/**
	 * Shows the message as an alert of type 2 and sets the mode the caller chose.
	 */
	void loginFailed(String message, int mode) {
		handler.addAlertMessage(message, 2);
		handler.setApplicationMode(mode, "ADPeltaRen(6)");
	}

	/**
	 * Stops the radio, ends the account session and shows the login screen again.
	 */
	void logout() {
		// No TCP connection means the radio was never started, so only the account session is
		// closed.
		if (handler.getTCPConnection() != null) {
			handler.stopRadio();
		}
		if (handler.ssl != null && handler.ssl.isConnected()) {
			handler.ssl.sendData("LOGOUT");
			handler.ssl.disconnect();
		}
		handler.setLoggedIn(false);
		skin.setLoginScreenActive(true);
		handler.setApplicationMode(HSConstant.APPLICATION_IDLE, "ADPeltaRen(7)");
	}
}
