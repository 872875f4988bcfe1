// Stand-in for the antivirus update server (<antivirus_server>/ChiefServer/antivirus/update), which
// is outside: a small HTTP server on 127.0.0.1 that answers a signed request with the list of the
// virus data files it holds, and serves those files, all from its own folder.
// Run: java standin.AntivirusUpdateServer <folder> [port [customer key]]
// (the app's R.string.antivirus_server, customer and hmac_key match the defaults).
// The folder holds the data files and index.txt ("<name> <md5> <size>" as recorded when each file
// was published); manifest.dat, which lists the data files for the engine's integrity check, is
// rewritten on each publish. A folder without index.txt is indexed from its files at start.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AntivirusUpdateServer {
	public static final int DEFAULT_PORT = 47361;
	public static final String DEFAULT_CUSTOMER = "mdc-customer";
	public static final String DEFAULT_KEY = "mdc-antivirus-key";
	private static final String API_PATH = "/ChiefServer/antivirus/update";
	private static final long MAX_CLOCK_SKEW_MS = 15 * 60 * 1000L;

	private final File folder;
	private final String customer;
	private final String key;
	private HttpServer http;
	private java.util.concurrent.ExecutorService workers;
	private int port;

	public AntivirusUpdateServer(File folder, String customer, String key) {
		this.folder = folder;
		this.customer = customer;
		this.key = key;
		folder.mkdirs();
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "antivirus-data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		AntivirusUpdateServer server = new AntivirusUpdateServer(folder,
				args.length > 3 ? args[2] : DEFAULT_CUSTOMER, args.length > 3 ? args[3] : DEFAULT_KEY);
		if (!new File(folder, "index.txt").exists()) server.indexFolder();
		server.start(port);
		System.out.println("antivirus update server on http://127.0.0.1:" + server.port + API_PATH);
	}

	/** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(API_PATH, this::update);
		http.createContext("/files/", this::file);
		workers = Executors.newFixedThreadPool(4);
		http.setExecutor(workers);
		http.start();
		this.port = http.getAddress().getPort();
		return this.port;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			workers.shutdown();
		}
		http = null;
	}

	/** Stores a data file, records its MD5 and size, and rewrites manifest.dat. */
	public synchronized void publish(String name, byte[] data) throws IOException {
		if (!name.equals(new File(name).getName()) || name.equals("index.txt") || name.equals("manifest.dat"))
			throw new IllegalArgumentException("not a data file name: " + name);
		Files.write(new File(folder, name).toPath(), data);
		Map<String, String[]> index = index();
		index.put(name, new String[] {name, md5(data), String.valueOf(data.length)});
		writeIndex(index);
	}

	private void indexFolder() throws IOException {
		File[] files = folder.listFiles();
		if (files != null) for (File f : files)
			if (f.isFile() && !f.getName().equals("manifest.dat") && !f.getName().equals("index.txt"))
				publish(f.getName(), Files.readAllBytes(f.toPath()));
	}

	private void writeIndex(Map<String, String[]> index) throws IOException {
		StringBuilder idx = new StringBuilder(), manifest = new StringBuilder();
		for (String[] e : index.values()) {
			idx.append(e[0]).append(' ').append(e[1]).append(' ').append(e[2]).append('\n');
			manifest.append(e[0]).append(' ').append(e[1]).append('\n');
		}
		Files.write(new File(folder, "manifest.dat").toPath(), manifest.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "index.txt").toPath(), idx.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The published files by name: name, md5, size. */
	private Map<String, String[]> index() throws IOException {
		Map<String, String[]> index = new LinkedHashMap<String, String[]>();
		File f = new File(folder, "index.txt");
		if (f.exists()) for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String[] e = line.trim().split(" ");
			if (e.length == 3) index.put(e[0], e);
		}
		return index;
	}

	private void update(HttpExchange ex) throws IOException {
		try {
			if (!ex.getRequestMethod().equals("GET") || !ex.getRequestURI().getPath().equals(API_PATH)) {
				send(ex, 404, "not found");
				return;
			}
			if (!signed(ex)) {
				send(ex, 401, "bad signature");
				return;
			}
			List<String[]> files;
			synchronized (this) {
				files = new ArrayList<String[]>(index().values());
				byte[] manifest = Files.readAllBytes(new File(folder, "manifest.dat").toPath());
				files.add(new String[] {"manifest.dat", md5(manifest), String.valueOf(manifest.length)});
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
			for (String[] f : files)
				xml.append("<files><url>http://127.0.0.1:").append(port).append("/files/").append(f[0])
					.append("</url><size>").append(f[2]).append("</size><md5>").append(f[1])
					.append("</md5><filename>").append(f[0]).append("</filename></files>\n");
			send(ex, 200, xml.append("</update>\n").toString());
		} catch (RuntimeException e) {
			send(ex, 500, e.toString());
		}
	}

	/** Authorization: ANTIVIRUS <customer>:<Base64 HMAC-SHA256 of the request's string to sign>. */
	private boolean signed(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String date = ex.getRequestHeaders().getFirst("Date");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (auth == null || date == null || type == null || !auth.startsWith("ANTIVIRUS " + customer + ":")) return false;
		try {
			long millis = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH).parse(date).getTime();
			if (Math.abs(System.currentTimeMillis() - millis) > MAX_CLOCK_SKEW_MS) return false;
			String toSign = "GET\n\n" + type + "\n" + millis + "\n\n" + API_PATH.toLowerCase(Locale.ENGLISH);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
			return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
					auth.substring(auth.indexOf(':') + 1).trim().getBytes(StandardCharsets.US_ASCII));
		} catch (Exception e) {
			return false;
		}
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File f = new File(folder, name);
		boolean served;
		synchronized (this) {
			served = name.equals("manifest.dat") || index().containsKey(name);
		}
		if (!served || !f.isFile()) {
			send(ex, 404, "no file " + name);
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/xml; charset=utf-8" : "text/plain");
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
