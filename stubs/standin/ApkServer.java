// Stand-in for the download server (the app's R.string.download_server, 127.0.0.1:8778), which is
// outside: a small HTTP server on 127.0.0.1 that serves the apk files held in its own folder.
//   GET <any path>?id=NAME   the file NAME (the companion service: id=CTRemoteControlService<version>)
//   GET <any path>/NAME      the file NAME (the apps' own download urls)
// A file the folder does not hold answers 404. Run: java standin.ApkServer <folder> [port]
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ApkServer {
	private final File folder;
	private final HttpServer server;

	/** Serves the folder on 127.0.0.1:port (0 picks a free one). */
	public ApkServer(File folder, int port) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String path = exchange.getRequestURI().getPath();
			String name = query != null && query.startsWith("id=") ? query.substring(3) : path.substring(path.lastIndexOf('/') + 1);
			File file = new File(folder, name);
			byte[] body = !name.isEmpty() && file.isFile() && folder.equals(file.getParentFile()) ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) out.write(body);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new ApkServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8778);
	}

	/** Puts a file in the folder, where the next request for it finds it. */
	public void publish(String name, byte[] content) throws IOException {
		Files.write(new File(folder, name).toPath(), content);
	}

	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	public void stop() {
		server.stop(0);
	}
}
