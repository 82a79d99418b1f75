/*
 * Stand-in for the service's account session (a sign-in service, not part of the app): TLS lines
 * on port 5001. Checks LOGIN against stubs/data/users.txt, lists the plug-ins of
 * stubs/data/plugins.txt and serves each plug-in stand-in as a jar built from its compiled class.
 * Every stock is 0 (unpaid); only a test's own call to setStock changes one.
 */
package com.peltaren.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.net.ssl.SSLContext;

public class AccountStub {

	static final Map<String, Integer> stock = new ConcurrentHashMap<>();

	/** Sets the stock the plug list reports for a plug-in; for tests only. */
	public static void setStock(String plugId, int value) {
		stock.put(plugId, value);
	}

	static void start(SSLContext tls, int port) throws IOException {
		ServerSocket server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					new Thread(() -> session(client), "account session").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "account stub");
		accept.setDaemon(true);
		accept.start();
	}

	static void session(Socket client) {
		try (Socket s = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			in.readLine(); // the client's key line
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("LOGIN:")) {
					String[] p = line.split(":", -1);
					String[] u = p.length > 2 ? Stubs.user(p[1], p[2]) : null;
					loggedIn = u != null;
					send(out, loggedIn ? "LOGIN_OK:" + u[2] + ":" + u[3] + ":" + u[4] + ":" + u[5] + ":" + u[6] + ":" + u[7]
							: "LOGIN_ERROR:Wrong callsign or password");
				} else if (!loggedIn) {
					send(out, "LOGIN_ERROR:Not logged in");
				} else if (line.startsWith("PLUGLIST:")) {
					send(out, "<BEGIN>");
					for (String plug : Stubs.lines("plugins.txt")) {
						String[] p = plug.split(":", -1);
						if (plug.startsWith("<AGC>")) continue;
						String md5 = p[3].isEmpty() ? "" : Stubs.md5(jar(p[3]));
						send(out, "PLUG:" + p[0] + ":" + p[1] + ":" + p[2] + ":" + md5 + ":" + stock.getOrDefault(p[0], 0));
					}
					for (String plug : Stubs.lines("plugins.txt")) {
						if (plug.startsWith("<AGC>")) send(out, plug);
					}
					send(out, "<END>");
				} else if (line.startsWith("DOWNLOAD:plugins/")) {
					byte[] jar = new byte[0];
					for (String plug : Stubs.lines("plugins.txt")) {
						String[] p = plug.split(":", -1);
						if (line.equals("DOWNLOAD:plugins/" + p[2] + ".jar") && p.length > 3 && !p[3].isEmpty()) jar = jar(p[3]);
					}
					send(out, "SIZE:" + jar.length);
					// The client reads the size line through a buffered reader and the bytes from
					// the raw stream: give it time to take the line before the bytes follow
					Thread.sleep(300);
					out.write(jar);
					out.flush();
				} else if (line.startsWith("LOGOUT")) {
					return;
				}
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	static void send(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	static final Map<String, byte[]> jars = new HashMap<>();

	/** A jar holding the compiled class only, built once so its md5 stays the same. */
	static synchronized byte[] jar(String className) throws IOException {
		byte[] cached = jars.get(className);
		if (cached != null) return cached;
		String entry = className.replace('.', '/') + ".class";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream cls = AccountStub.class.getClassLoader().getResourceAsStream(entry);
				JarOutputStream jar = new JarOutputStream(bytes)) {
			JarEntry je = new JarEntry(entry);
			je.setTime(0);
			jar.putNextEntry(je);
			cls.transferTo(jar);
			jar.closeEntry();
		}
		jars.put(className, bytes.toByteArray());
		return bytes.toByteArray();
	}
}
