package com.renmeno.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the voice (SIP) server and its media path, listening on 127.0.0.1 (the app's
 * R.string.sip_server_host / sip_server_port). It registers accounts, rings devices and plays the
 * far end of a call itself, and reports call states back, speaking ASipHandler's line protocol.
 *
 * Far ends it plays (addPeer): "ring" (rings until answer()/reject()), "answer" (answers at once),
 * "busy" (on a phone call), "slow" (answers the call request late). Run alone with
 * {@code java com.renmeno.stubs.VoiceServer [port] [peer=behaviour ...]}.
 */
public final class VoiceServer implements Closeable {
	private final ServerSocket server;
	private final Map<String, String> peers = new ConcurrentHashMap<String, String>();
	private final Map<String, Conn> devices = new ConcurrentHashMap<String, Conn>();
	private final Set<String> refused = ConcurrentHashMap.newKeySet();
	/** Every line a device sent, as "user: line". */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private volatile int echoDelay;
	private volatile long slowMillis = 3000;

	public VoiceServer(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(this::accept, "voice-server");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		VoiceServer s = new VoiceServer(args.length > 0 ? Integer.parseInt(args[0]) : 5071);
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			s.addPeer(kv[0], kv[1]);
		}
		Thread.currentThread().join();
	}

	public void addPeer(String name, String behaviour) {
		peers.put(name, behaviour);
	}

	/** This account's registration is refused. */
	public void refuse(String user) {
		refused.add(user);
	}

	public void setEchoDelay(int millis) {
		echoDelay = millis;
	}

	public void setSlowMillis(long millis) {
		slowMillis = millis;
	}

	/** The first registered device's account. */
	public String awaitDevice(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (devices.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return devices.isEmpty() ? null : devices.keySet().iterator().next();
	}

	/** The played peer calls a device. */
	public void ring(String peer, String device) {
		Conn c = devices.get(device);
		c.remote = peer;
		c.send("INCOMING " + peer);
	}

	/** The played peer answers the device's call. */
	public void answer(String device) {
		devices.get(device).send("ANSWERED");
	}

	public void reject(String device) {
		devices.get(device).send("REJECTED");
	}

	/** The played peer gives up: a call still ringing at the device becomes a missed call. */
	public void hangUp(String device, boolean wasRinging) {
		devices.get(device).send(wasRinging ? "CANCELLED" : "ENDED");
	}

	/** Waits for the next line a device sent that starts with the prefix (after "user: "). */
	public String await(String prefix, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		String line;
		while ((line = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
			if (line.substring(line.indexOf(": ") + 2).startsWith(prefix)) {
				return line;
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Conn c : devices.values()) {
			c.close();
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				Conn c = new Conn(s);
				Thread t = new Thread(c::serve, "voice-conn");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
		}
	}

	private final class Conn {
		final Socket socket;
		final PrintWriter out;
		String user = "?";
		String remote;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		synchronized void send(String line) {
			out.println(line);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}

		void serve() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					received.add(user + ": " + line);
					handle(line.trim().split(" "));
				}
			} catch (Exception ignore) {
			}
			devices.remove(user, this);
		}

		void handle(String[] w) throws InterruptedException {
			switch (w[0]) {
				case "REGISTER":
					if (refused.contains(w[1])) {
						send("FAILED");
					} else {
						user = w[1];
						devices.put(user, this);
						send("REGISTERED");
					}
					break;
				case "CALL":
					remote = w[1];
					String behaviour = peers.get(w[1]);
					if (behaviour == null) {
						send("STATUS 0");
					} else if (behaviour.equals("busy")) {
						send("STATUS 2");
					} else {
						if (behaviour.equals("slow")) {
							Thread.sleep(slowMillis);
						}
						send("STATUS 1");
						if (behaviour.equals("answer")) {
							send("ANSWERED");
						}
					}
					break;
				case "ANSWER":
					if ("slow".equals(peers.get(w[1]))) {
						Thread.sleep(slowMillis);
					}
					send("CONNECTED");
					break;
				case "ECHO":
					send("ECHO " + echoDelay);
					break;
				default:
					// BYE, CANCEL, RINGING, BUSY, MUTE, PAUSE, FORWARD: recorded in received.
					break;
			}
		}
	}
}
