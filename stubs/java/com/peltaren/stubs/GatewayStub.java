/*
 * Plain stand-in for the radio gateway (it would command a real transceiver; not part of the
 * app): HSPacket over TCP on port 5000. Checks the login packet against stubs/data/users.txt,
 * confirms antenna and azimuth, echoes chat, and while a client is logged in sends it a steady
 * tone as Speex narrowband frames, 50 a second. The client's audio is read and dropped.
 */
package com.peltaren.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xiph.speex.SpeexEncoder;

public class GatewayStub {

	static final int LOGIN = 1, PCM = 48, SPEEX = 49, INLINE = 73;

	/** Control messages received, command letter first; for tests. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
	static final List<Client> clients = Collections.synchronizedList(new ArrayList<>());

	static void start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Client client = new Client(server.accept());
					new Thread(client::run, "gateway client").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "gateway stub");
		accept.setDaemon(true);
		accept.start();
	}

	/** Sends inline data (selector letter first) to every logged-in client; for tests. */
	public static void broadcast(String inline) {
		for (Client c : clients.toArray(new Client[0])) c.send(INLINE, inline.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Closes every client's connection, as a lost line would; for tests. */
	public static void dropAll() {
		for (Client c : clients.toArray(new Client[0])) c.close();
	}

	static class Client {
		final Socket socket;
		final OutputStream out;
		String callsign;
		short sequence;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[8];
				while (true) {
					in.readFully(header);
					int command = (header[2] & 0xff) | (header[3] & 0xff) << 8;
					int len = (header[6] & 0xff) | (header[7] & 0xff) << 8;
					byte[] data = new byte[len];
					in.readFully(data);
					if (command == LOGIN) login(new String(data, StandardCharsets.ISO_8859_1));
					else if (command != SPEEX && command != PCM) control((char) command, new String(data, StandardCharsets.ISO_8859_1));
				}
			} catch (IOException e) {
				close();
			}
		}

		void login(String text) throws IOException {
			String[] p = text.split(":", -1);
			if (p.length > 2 && Stubs.user(p[1], p[2]) != null) {
				callsign = p[1].toUpperCase();
				send(INLINE, "XLOGIN_OK".getBytes(StandardCharsets.ISO_8859_1));
				clients.add(this);
				new Thread(this::tone, "gateway audio").start();
			} else {
				send(INLINE, "XLOGIN_ERROR:Wrong callsign or password".getBytes(StandardCharsets.ISO_8859_1));
			}
		}

		void control(char command, String data) {
			received.add(command + data);
			if (command == 'A') send(INLINE, "XANT_SET".getBytes(StandardCharsets.ISO_8859_1));
			if (command == 'D') send(INLINE, "XAZI_SET".getBytes(StandardCharsets.ISO_8859_1));
			if (command == 'C') send(INLINE, ("I" + callsign + ": " + data).getBytes(StandardCharsets.ISO_8859_1));
		}

		/** A 600 Hz tone, one 20 ms Speex frame every 20 ms while the client is connected. */
		void tone() {
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(0, 5, 8000, 1);
			float[] samples = new float[160];
			long n = 0;
			long next = System.currentTimeMillis();
			while (!socket.isClosed()) {
				for (int i = 0; i < samples.length; i++, n++) samples[i] = (float) (8000 * Math.sin(2 * Math.PI * 600 * n / 8000.0));
				encoder.processData(samples, samples.length);
				byte[] frame = new byte[encoder.getProcessedDataByteSize()];
				encoder.getProcessedData(frame, 0);
				send(SPEEX, frame);
				next += 20;
				try {
					Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		synchronized void send(int command, byte[] data) {
			byte[] header = {(byte) 0xaa, 0x55, (byte) command, (byte) (command >> 8), (byte) sequence, (byte) (sequence >> 8),
					(byte) data.length, (byte) (data.length >> 8)};
			sequence++;
			try {
				out.write(header);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
