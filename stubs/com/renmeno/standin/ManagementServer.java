package com.renmeno.standin;

/*
 * STAND-IN (outside part): a small management and push server for the app, in place of the real
 * one, which is a server that commands devices. It listens on 127.0.0.1 only and answers from its
 * own state: the devices that registered, the policy document in its policy file, the push ids it
 * gave out, and the push sockets that are connected.
 *
 * HTTP (plain, on the http port):
 *   GET /mdm/register?dei=D&model=M&os=V       registers device D                -> "ok"
 *   GET /mdm/policy?dei=D                      the policy file, for a registered D -> XML
 *                                              (403 for a device that did not register)
 *   GET /pushserver/device/reg/?auth=A&dei=D   gives D a push id                 -> the id
 *   GET /pushserver/device/unreg?regid=R       drops push id R                   -> "ok"
 *   GET /mdm/report?dei=D&type=T&...           a device report (wifi, scan, cell, location),
 *                                              kept in reports (with the registrations'
 *                                              device info) and printed          -> "ok"
 *   GET /admin/push?dei=D&msg=T                pushes T to D's push socket       -> "sent" / 404
 *   GET /admin/fail?on=true|false              answers every request with 500 while on
 * Push (TLS, on the push port): frames of a 4-byte big-endian length and UTF-8 text. The device
 * first sends its push id; an unknown id is answered with "@@unreg:" and the Base64 MD5 of the id
 * and the socket is closed. A frame starting "PH" is a ping and is echoed back; every other frame
 * the server sends is a pushed message.
 *
 * Device commands: "lock DEI [PASSWORD]", "wipe DEI" and "alert DEI [TYPE POWER SECONDS]" queue a
 * command for D and push D; D's next policy answer carries the queued commands once, in a
 * <commands> element. "pin PIN" makes the registration of a new device ask for PIN: without it
 * the answer is "pin", with a wrong one "pin Wrong PIN".
 *
 * Start: java -cp target/classes com.renmeno.standin.ManagementServer HTTP_PORT PUSH_PORT
 *        POLICY_FILE [KEYSTORE.p12 PASSWORD]   (defaults: stubs/standin-push.p12, "standin")
 * then type "push DEI TEXT" on its input to push a message, or a device command.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class ManagementServer {
	private final File policyFile;
	private final SSLContext tls;
	private HttpServer http;
	private SSLServerSocket pushServer;
	private volatile boolean running;
	private volatile boolean failing;
	private volatile boolean answerPings = true;

	/** dei -> model and os, as registered. */
	final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	/** push id -> dei. */
	final Map<String, String> pushIds = new ConcurrentHashMap<String, String>();
	/** dei -> its connected push socket. */
	final Map<String, Socket> pushSockets = new ConcurrentHashMap<String, Socket>();
	/** dei -> device commands not yet sent. */
	final Map<String, String> commands = new ConcurrentHashMap<String, String>();
	/** The PIN a new device registers with, or null: none asked. */
	private volatile String registrationPin;
	/** Policy documents served, and pings echoed. */
	public final AtomicInteger policyRequests = new AtomicInteger();
	public final AtomicInteger pings = new AtomicInteger();
	/** The registrations and reports the devices sent, as their query parameters, oldest first. */
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	public ManagementServer(File policyFile, File keyStore, String password) throws Exception {
		this.policyFile = policyFile;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
	}

	public void start(int httpPort, int pushPort) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		try {
			pushServer = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(pushPort, 50, lo);
		} catch (IOException e) {
			// the push port is taken: give the HTTP port back too
			http.stop(0);
			throw e;
		}
		running = true;
		Thread accept = new Thread(this::acceptLoop, "stand-in push accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		running = false;
		if (http != null) {
			http.stop(0);
		}
		try {
			if (pushServer != null) {
				pushServer.close();
			}
		} catch (IOException e) {
		}
		for (Socket s : pushSockets.values()) {
			closeQuietly(s);
		}
		pushSockets.clear();
	}

	public boolean isRegistered(String dei) {
		return devices.containsKey(dei);
	}

	/** The only device that registered (tests use one device). */
	public String anyDevice() {
		return devices.isEmpty() ? null : devices.keySet().iterator().next();
	}

	public boolean hasPushId(String dei) {
		return pushIds.containsValue(dei);
	}

	public boolean isPushConnected(String dei) {
		return pushSockets.containsKey(dei);
	}

	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	public void setAnswerPings(boolean answer) {
		answerPings = answer;
	}

	/** Replaces the policy document the server holds. */
	public void setPolicy(String xml) throws IOException {
		// Written aside and moved in, so a request never reads a half-written file.
		File next = new File(policyFile.getPath() + ".next");
		Files.write(next.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Files.move(next.toPath(), policyFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
				java.nio.file.StandardCopyOption.ATOMIC_MOVE);
	}

	/** Sends text to the device's push socket; false when the device has none. */
	public boolean push(String dei, String text) {
		Socket s = pushSockets.get(dei);
		if (s == null) {
			return false;
		}
		try {
			writeFrame(s, text);
			return true;
		} catch (IOException e) {
			pushSockets.remove(dei);
			return false;
		}
	}

	/** Queues a device command (lock, wipe, alert, with its arguments) for dei and pushes dei; false when dei has no push socket. */
	public boolean command(String dei, String name, String args) {
		String[] a = args.trim().split(" +");
		String xml = name.equals("lock") ? "<lock>" + args.trim().replace("&", "&amp;").replace("<", "&lt;") + "</lock>"
				: name.equals("wipe") ? "<wipe/>"
				: a.length == 3 ? "<alert><type>" + Integer.parseInt(a[0]) + "</type><power>" + Integer.parseInt(a[1]) + "</power><length>"
						+ Integer.parseInt(a[2]) + "</length></alert>" : "<alert><type>1</type><power>5</power><length>10</length></alert>";
		commands.merge(dei, xml, String::concat);
		return push(dei, name);
	}

	/** The policy as dei gets it: with the commands queued for dei, which are then sent. */
	private String withCommands(String dei, String policy) {
		String queued = commands.remove(dei);
		return queued == null ? policy : policy.replace("<policy/>", "<policy></policy>").replace("</policy>", "<commands>" + queued + "</commands></policy>");
	}

	public void setRegistrationPin(String pin) {
		registrationPin = pin;
	}

	private void handle(HttpExchange x) throws IOException {
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		String path = x.getRequestURI().getPath();
		if (path.equals("/admin/fail")) {
			failing = "true".equals(q.get("on"));
			answer(x, 200, "ok");
		} else if (failing) {
			answer(x, 500, "server error");
		} else if (path.equals("/mdm/register") && registrationPin != null && !devices.containsKey(q.get("dei"))
				&& !registrationPin.equals(q.get("pin"))) {
			answer(x, 200, q.get("pin") == null ? "pin" : "pin Wrong PIN");
		} else if (path.equals("/mdm/register") && q.get("dei") != null) {
			devices.put(q.get("dei"), q.get("model") + " " + q.get("os"));
			reports.add(q);
			answer(x, 200, "ok");
		} else if (path.equals("/mdm/policy")) {
			if (q.get("dei") == null || !devices.containsKey(q.get("dei"))) {
				answer(x, 403, "device not registered");
			} else {
				policyRequests.incrementAndGet();
				answer(x, 200, withCommands(q.get("dei"), new String(Files.readAllBytes(policyFile.toPath()), StandardCharsets.UTF_8)));
			}
		} else if (path.startsWith("/pushserver/device/reg") && q.get("dei") != null) {
			String id = UUID.randomUUID().toString();
			pushIds.put(id, q.get("dei"));
			answer(x, 200, id);
		} else if (path.startsWith("/pushserver/device/unreg") && q.get("regid") != null) {
			String dei = pushIds.remove(q.get("regid"));
			if (dei != null) {
				closeQuietly(pushSockets.remove(dei));
			}
			answer(x, 200, "ok");
		} else if (path.equals("/mdm/report") && q.get("dei") != null) {
			reports.add(q);
			System.out.println("report " + q);
			answer(x, 200, "ok");
		} else if (path.equals("/admin/push")) {
			answer(x, push(q.get("dei"), q.get("msg")) ? 200 : 404, "sent");
		} else {
			answer(x, 404, "not found");
		}
	}

	private static void answer(HttpExchange x, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket s = pushServer.accept();
				Thread t = new Thread(() -> serve(s), "stand-in push connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String dei = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			String id = readFrame(in);
			dei = pushIds.get(id);
			if (dei == null) {
				writeFrame(s, "@@unreg:" + md5(id));
				s.close();
				return;
			}
			closeQuietly(pushSockets.put(dei, s));
			while (running) {
				String frame = readFrame(in);
				if (frame.startsWith("PH")) {
					pings.incrementAndGet();
					if (answerPings) {
						writeFrame(s, frame);
					}
				}
			}
		} catch (IOException e) {
			// the device went away
		} finally {
			if (dei != null) {
				pushSockets.remove(dei, s);
			}
			closeQuietly(s);
		}
	}

	private static String readFrame(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private static synchronized void writeFrame(Socket s, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		OutputStream out = s.getOutputStream();
		out.write(new byte[] { (byte) (b.length >>> 24), (byte) (b.length >>> 16), (byte) (b.length >>> 8), (byte) b.length });
		out.write(b);
		out.flush();
	}

	private static String md5(String id) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "";
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		File ks = new File(args.length > 3 ? args[3] : "stubs/standin-push.p12");
		ManagementServer server = new ManagementServer(new File(args[2]), ks, args.length > 4 ? args[4] : "standin");
		server.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("stand-in management server on 127.0.0.1:" + args[0] + ", push on " + args[1]);
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;) {
			String[] p = line.trim().split(" ", 3);
			if (p.length == 3 && p[0].equals("push")) {
				System.out.println(server.push(p[1], p[2]) ? "sent" : "device not connected");
			} else if (p.length >= 2 && (p[0].equals("lock") || p[0].equals("wipe") || p[0].equals("alert"))) {
				System.out.println(server.command(p[1], p[0], p.length == 3 ? p[2] : "") ? "sent" : "device not connected");
			} else if (p.length == 2 && p[0].equals("pin")) {
				server.setRegistrationPin(p[1]);
			}
		}
	}
}
