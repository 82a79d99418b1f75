/*
 * Stand-in for the service's servers (not part of the app): starts the HTTPS endpoints, the
 * account session and the radio gateway on this machine, serving the data files in stubs/data.
 * Run alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.peltaren.stubs.Stubs
 */
package com.peltaren.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stubs {

	public static final int HTTPS_PORT = 443;
	public static final int ACCOUNT_PORT = 5001;
	public static final int GATEWAY_PORT = 5000;

	static final File DIR = new File(System.getProperty("stubs.dir", "stubs"));

	static boolean started = false;

	/** Starts the three servers once; a server whose port already answers is left as it is. */
	public static synchronized void start() throws Exception {
		if (started) return;
		SSLContext tls = tls();
		if (!answers(HTTPS_PORT)) HttpsStub.start(tls, HTTPS_PORT);
		if (!answers(ACCOUNT_PORT)) AccountStub.start(tls, ACCOUNT_PORT);
		if (!answers(GATEWAY_PORT)) GatewayStub.start(GATEWAY_PORT);
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stubs running: HTTPS " + HTTPS_PORT + ", account " + ACCOUNT_PORT + ", gateway " + GATEWAY_PORT);
		Thread.currentThread().join();
	}

	static boolean answers(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static SSLContext tls() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(DIR, "stub.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	static File data(String name) {
		return new File(new File(DIR, "data"), name);
	}

	/** The lines of a data file, without comments and blank lines. */
	static List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : Files.readAllLines(data(name).toPath(), StandardCharsets.ISO_8859_1)) {
			if (!line.isBlank() && !line.startsWith("#")) out.add(line.trim());
		}
		return out;
	}

	/** The users file's fields for the callsign whose password has this md5, or null. */
	static String[] user(String callsign, String passwordMd5) throws IOException {
		for (String line : lines("users.txt")) {
			String[] u = line.split(":", -1);
			if (u[0].equalsIgnoreCase(callsign) && md5(u[1].getBytes(StandardCharsets.ISO_8859_1)).equals(passwordMd5)) return u;
		}
		return null;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
