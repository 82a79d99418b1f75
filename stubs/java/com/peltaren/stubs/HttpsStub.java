/*
 * Stand-in for the service's HTTPS endpoints (server.example and shop.example, not part of the
 * app): antenna and server lists and shop data from stubs/data, remote settings, rig assemblies,
 * DX spots and error reports kept in memory.
 */
package com.peltaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class HttpsStub {

	/** Remote settings by id and template. */
	static final Map<String, String> settings = new HashMap<>();
	/** Rig assemblies by id, then by name, in the order saved. */
	static final Map<String, Map<String, String>> rigs = new HashMap<>();
	/** Error reports as posted. */
	public static final List<String> errors = new ArrayList<>();
	/** Logged spots, each with its fields. */
	public static final List<Map<String, String>> spots = new ArrayList<>();

	static void start(SSLContext tls, int port) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", HttpsStub::handle);
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		String type = "text/plain; charset=ISO-8859-1";
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> in = form(ex.getRequestURI().getRawQuery());
			in.putAll(form(body));
			if (path.equals("/shopimage.php")) {
				answer = Files.readAllBytes(Stubs.data("shop/" + in.get("id") + ".png").toPath());
				type = "image/png";
			} else {
				synchronized (HttpsStub.class) {
					answer = answer(path, in, body).getBytes(StandardCharsets.ISO_8859_1);
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, answer.length);
		} catch (Exception e) {
			answer = ("Error: " + e).getBytes(StandardCharsets.ISO_8859_1);
			ex.sendResponseHeaders(404, answer.length);
		}
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	static String answer(String path, Map<String, String> in, String body) throws IOException {
		String id = in.get("id");
		switch (path) {
		case "/mantennas.php":
			return Files.readString(Stubs.data("antennas.xml").toPath(), StandardCharsets.ISO_8859_1);
		case "/getrandomserver.php":
			return Files.readString(Stubs.data("servers.xml").toPath(), StandardCharsets.ISO_8859_1);
		case "/getremotesettings.php":
			return encode(settings.getOrDefault(id + "|" + in.get("template"), ""));
		case "/saveremotesettings.php":
			settings.put(id + "|" + in.get("template"), in.get("data"));
			return "OK";
		case "/getremotenames.php":
			return encode(String.join("|", rigs(id).keySet()));
		case "/getremoterig.php":
			return encode(rigs(id).getOrDefault(in.get("template"), ""));
		case "/saveremoterig.php":
			rigs(id).put(in.get("template"), in.get("data"));
			return "OK";
		case "/renameremoterig.php":
			if (rigs(id).containsKey(in.get("oldname"))) rigs(id).put(in.get("newname"), rigs(id).remove(in.get("oldname")));
			return "OK";
		case "/copyremoterig.php":
			if (rigs(id).containsKey(in.get("oldname"))) rigs(id).put(in.get("newname"), rigs(id).get(in.get("oldname")));
			return "OK";
		case "/deleteremoterig.php":
			rigs(id).remove(in.get("template"));
			return "OK";
		case "/posterror.php":
			// The report is sent as it is, not form-encoded
			errors.add(body.startsWith("error=") ? body.substring(6) : body);
			return "OK";
		case "/logspotmobile.php":
			for (String field : new String[] {"uid", "dxcallsign", "freq", "band", "mode"}) {
				if (in.getOrDefault(field, "").isEmpty()) return "[NAK] Spot not logged: " + field + " missing";
			}
			spots.add(in);
			return "[OK] Spot of " + in.get("dxcallsign") + " on " + in.get("freq") + " kHz logged";
		case "/latestdxspot.php":
			return spots.isEmpty() ? "" : spots.get(spots.size() - 1).get("freq");
		case "/lookup.php":
			return Files.readString(Stubs.data("shop/" + in.get("pid") + ".txt").toPath(), StandardCharsets.ISO_8859_1);
		default:
			throw new IOException("no such page " + path);
		}
	}

	static Map<String, String> rigs(String id) {
		return rigs.computeIfAbsent(id, k -> new LinkedHashMap<>());
	}

	static Map<String, String> form(String text) {
		Map<String, String> out = new HashMap<>();
		if (text == null) return out;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			try {
				out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				out.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return out;
	}

	static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
