// Stand-in for the secure container's file server (SharePoint-like sites), which is outside this
// project. It listens on 127.0.0.1 only and answers from its own stored state, a folder on disk:
// each sub-folder of it is a site, and the folders and files below are the site's.
//   GET <prefix>list                                 the sites
//   GET <prefix>list?site=S&path=P&guid=G            the folders and files of folder P of site S
//   GET <prefix>file?site=S&path=P&guid=G            the file with id G (Last-Modified is set)
// Listings are the XML the app's SiteFileList reads: an optional <site>, then one <file> per
// entry with guid, name, path, type (site, folder or file), modified and size. An entry's guid is
// derived from its site and path. With a user set, requests need HTTP Basic credentials (401
// otherwise). Run: java standin.ContainerFileServer <folder> [port] [user password]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ContainerFileServer
{
	private final File root;
	private final String prefix;
	private final ServerSocket socket;
	private final Thread thread;
	private volatile String user;
	private volatile String password;

	/** Serves root on 127.0.0.1:port (0 picks a free one) under the path prefix, e.g. "/container/". */
	public ContainerFileServer(File root, int port, String prefix) throws IOException
	{
		this.root = root;
		this.prefix = prefix;
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		thread = new Thread(this::serve, "ContainerFileServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort()
	{
		return socket.getLocalPort();
	}

	/** Requires these HTTP Basic credentials from now on; null user drops the requirement. */
	public void setCredentials(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public void close() throws IOException
	{
		socket.close();
	}

	private void serve()
	{
		while (!socket.isClosed())
		{
			try (Socket client = socket.accept())
			{
				handle(client);
			}
			catch (IOException e)
			{
				// next connection
			}
		}
	}

	private void handle(Socket client) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		if (request == null)
			return;
		Map<String, String> headers = new HashMap<>();
		String line;
		while ((line = in.readLine()) != null && line.length() > 0)
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
		}
		OutputStream out = client.getOutputStream();
		String[] parts = request.split(" ");
		if (parts.length < 2 || !parts[0].equals("GET") || !parts[1].startsWith(prefix))
		{
			reply(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0);
			return;
		}
		String target = parts[1].substring(prefix.length());
		String action = target;
		Map<String, String> query = new HashMap<>();
		int q = target.indexOf('?');
		if (q >= 0)
		{
			action = target.substring(0, q);
			for (String pair : target.substring(q + 1).split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if (user != null)
		{
			String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(headers.get("authorization")))
			{
				reply(out, 401, "text/plain", "login".getBytes(StandardCharsets.UTF_8), 0);
				return;
			}
		}
		String site = query.get("site");
		String path = query.get("path");
		if (action.equals("list"))
		{
			if (site == null)
				reply(out, 200, "text/xml", listSites().getBytes(StandardCharsets.UTF_8), 0);
			else
			{
				File folder = resolve(site, path);
				if (folder == null || !folder.isDirectory())
					reply(out, 404, "text/plain", "no folder".getBytes(StandardCharsets.UTF_8), 0);
				else
					reply(out, 200, "text/xml", listFolder(site, folder).getBytes(StandardCharsets.UTF_8), 0);
			}
			return;
		}
		if (action.equals("file") && site != null)
		{
			File folder = resolve(site, path);
			File file = folder == null ? null : find(site, folder, query.get("guid"));
			if (file == null)
				reply(out, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8), 0);
			else
				reply(out, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), file.lastModified());
			return;
		}
		reply(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0);
	}

	/** The folder of a site, or null when it lies outside the site. */
	private File resolve(String site, String path) throws IOException
	{
		File siteDir = new File(root, site);
		File folder = (path == null || path.length() == 0) ? siteDir : new File(siteDir, path);
		if (!folder.getCanonicalPath().startsWith(siteDir.getCanonicalPath()) || !siteDir.getParentFile().getCanonicalPath().equals(root.getCanonicalPath()))
			return null;
		return folder;
	}

	private File find(String site, File folder, String guid) throws IOException
	{
		File[] files = folder.listFiles();
		if (files == null || guid == null)
			return null;
		for (File file : files)
			if (file.isFile() && guid.equals(guid(site, relative(site, file))))
				return file;
		return null;
	}

	private String listSites() throws IOException
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		File[] sites = sorted(root.listFiles());
		for (File site : sites)
			if (site.isDirectory())
				entry(xml, guid(site.getName(), ""), site.getName(), site.getName(), "site", null);
		return xml.append("</list>").toString();
	}

	private String listFolder(String site, File folder) throws IOException
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		xml.append("<site>").append(escape(site)).append("</site>");
		for (File file : sorted(folder.listFiles()))
		{
			String path = relative(site, file);
			entry(xml, guid(site, path), file.getName(), path, file.isDirectory() ? "folder" : "file", file.isDirectory() ? null : file);
		}
		return xml.append("</list>").toString();
	}

	private static void entry(StringBuilder xml, String guid, String name, String path, String type, File file)
	{
		xml.append("<file><guid>").append(guid).append("</guid><name>").append(escape(name)).append("</name><path>")
			.append(escape(path)).append("</path><type>").append(type).append("</type>");
		if (file != null)
		{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			xml.append("<modified>").append(format.format(new Date(file.lastModified()))).append("</modified><size>")
				.append(file.length()).append("</size>");
		}
		xml.append("</file>");
	}

	private String relative(String site, File file) throws IOException
	{
		String base = new File(root, site).getCanonicalPath();
		return file.getCanonicalPath().substring(base.length()).replace(File.separatorChar, '/').replaceFirst("^/", "");
	}

	private static File[] sorted(File[] files)
	{
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static String guid(String site, String path)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((site + "/" + path).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 8; i++)
				hex.append(String.format("%02x", digest[i]));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(OutputStream out, int status, String type, byte[] body, long modified) throws IOException
	{
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
		head.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(body.length).append("\r\n");
		if (status == 401)
			head.append("WWW-Authenticate: Basic realm=\"sites\"\r\n");
		if (modified != 0)
		{
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			head.append("Last-Modified: ").append(format.format(new Date(modified))).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	public static void main(String[] args) throws Exception
	{
		File dir = new File(args.length > 0 ? args[0] : "container-sites");
		if (!dir.exists())
		{
			File reports = new File(dir, "Marketing/Reports");
			reports.mkdirs();
			Files.write(new File(reports, "summary.txt").toPath(), "Quarterly summary\nSales are up.\n".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(dir, "Marketing/welcome.txt").toPath(), "Welcome to the Marketing site.\n".getBytes(StandardCharsets.UTF_8));
			new File(dir, "Engineering").mkdirs();
			Files.write(new File(dir, "Engineering/notes.txt").toPath(), "Build notes.\n".getBytes(StandardCharsets.UTF_8));
		}
		ContainerFileServer server = new ContainerFileServer(dir, args.length > 1 ? Integer.parseInt(args[1]) : 18093, "/container/");
		if (args.length > 3)
			server.setCredentials(args[2], args[3]);
		System.out.println("container file server on 127.0.0.1:" + server.getPort() + " serving " + dir.getAbsolutePath());
		server.thread.join();
	}
}
