package messagingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the messaging server (outside host). It listens on 127.0.0.1 only and answers the
 * app's messaging engine from its own state, per device id (the dei parameter):
 *   POST smsgs/msg?dei=D        a smsgs_send_msg body is delivered to to_dei, or to every other
 *                               member of to_group; any other body is a poll, answered with
 *                               <smsgs> and D's waiting <smsgs_msg> elements, which are then gone
 *   POST smsgs/group?dei=D      smsgs_group_set makes a group of D and the given deis;
 *        &group=U               otherwise group U is answered (group_uuid, group_name, dei...)
 *   POST smsgs/contact?dei=D    smsgs_contact_set stores D's CTV1 key; smsgs_contact_get gives
 *                               the key of the dei asked for
 *   POST smsgs/phonebook?dei=D  every other known device: dei, name, email, key
 * Run: java messagingserver.MessagingServer [port] [dei=Name ...]   (port 18765 by default, the
 * app's messaging_server_url).
 */
public class MessagingServer {
	public static final int DEFAULT_PORT = 18765;

	private final int port;
	private HttpServer server;
	private final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();
	private final Map<String, String> keys = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> waiting = new LinkedHashMap<String, List<String>>();
	private final Map<String, String> groupNames = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> groupMembers = new LinkedHashMap<String, List<String>>();
	private final List<String> delivered = new ArrayList<String>();

	public MessagingServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		MessagingServer server = new MessagingServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			server.addDevice(pair[0], pair.length > 1 ? pair[1] : pair[0], "");
		}
		server.start();
		System.out.println("messaging stand-in on http://127.0.0.1:" + server.port + "/");
	}

	public synchronized void addDevice(String dei, String name, String email) {
		devices.put(dei, new String[] { name, email });
	}

	/** Every message body delivered so far, as "from>to:text". */
	public synchronized List<String> delivered() {
		return new ArrayList<String>(delivered);
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/smsgs/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = read(exchange.getRequestBody());
		String dei = query.get("dei");
		String answer;
		synchronized (this) {
			if (dei != null && !devices.containsKey(dei))
				devices.put(dei, new String[] { dei, "" });
			if (path.endsWith("/msg"))
				answer = message(dei, body);
			else if (path.endsWith("/group"))
				answer = group(dei, query.get("group"), body);
			else if (path.endsWith("/contact"))
				answer = contact(dei, body);
			else if (path.endsWith("/phonebook"))
				answer = phonebook(dei);
			else
				answer = null;
		}
		byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String message(String from, String body) {
		if (!body.contains("<smsgs_send_msg>")) {
			StringBuilder answer = new StringBuilder("<smsgs>");
			List<String> mine = waiting.remove(from);
			if (mine != null)
				for (String m : mine)
					answer.append(m);
			return answer.append("</smsgs>").toString();
		}
		String msg = tag(body, "msg");
		String to = tag(body, "to_dei");
		String group = tag(body, "to_group");
		List<String> recipients = new ArrayList<String>();
		if (to != null)
			recipients.add(to);
		else if (group != null && groupMembers.containsKey(group))
			for (String member : groupMembers.get(group))
				if (!member.equals(from))
					recipients.add(member);
		for (String r : recipients) {
			StringBuilder m = new StringBuilder("<smsgs_msg><from_dei>").append(from).append("</from_dei>");
			if (group != null)
				m.append("<to_group>").append(group).append("</to_group>");
			m.append("<msg>").append(escape(msg)).append("</msg></smsgs_msg>");
			waiting.computeIfAbsent(r, k -> new ArrayList<String>()).add(m.toString());
			delivered.add(from + ">" + r + ":" + msg);
		}
		return "<smsgs_ok/>";
	}

	private String group(String dei, String uuid, String body) {
		if (body.contains("<smsgs_group_set>")) {
			uuid = UUID.randomUUID().toString();
			groupNames.put(uuid, tag(body, "group_name"));
			List<String> members = new ArrayList<String>();
			members.add(dei);
			Matcher m = Pattern.compile("<dei>(.*?)</dei>").matcher(body);
			while (m.find())
				members.add(m.group(1));
			groupMembers.put(uuid, members);
		}
		if (uuid == null || !groupNames.containsKey(uuid))
			return null;
		StringBuilder answer = new StringBuilder("<smsgs_group><group_uuid>").append(uuid).append("</group_uuid><group_name>")
				.append(escape(groupNames.get(uuid))).append("</group_name>");
		for (String member : groupMembers.get(uuid))
			answer.append("<dei>").append(member).append("</dei>");
		return answer.append("</smsgs_group>").toString();
	}

	private String contact(String dei, String body) {
		if (body.contains("<smsgs_contact_set>")) {
			keys.put(dei, tag(body, "key"));
			return "<smsgs_ok/>";
		}
		String other = tag(body, "dei");
		String key = keys.get(other);
		return key == null ? "<smsgs_contact/>" : "<smsgs_contact><dei>" + other + "</dei><key>" + escape(key) + "</key></smsgs_contact>";
	}

	private String phonebook(String dei) {
		StringBuilder answer = new StringBuilder("<smsgs_phonebook>");
		for (Map.Entry<String, String[]> device : devices.entrySet()) {
			if (device.getKey().equals(dei))
				continue;
			answer.append("<contact><dei>").append(device.getKey()).append("</dei><name>").append(escape(device.getValue()[0]))
					.append("</name><email>").append(escape(device.getValue()[1])).append("</email>");
			if (keys.containsKey(device.getKey()))
				answer.append("<key>").append(escape(keys.get(device.getKey()))).append("</key>");
			answer.append("</contact>");
		}
		return answer.append("</smsgs_phonebook>").toString();
	}

	private static String tag(String xml, String tag) {
		Matcher m = Pattern.compile("(?s)<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			data.write(buffer, 0, n);
		return new String(data.toByteArray(), StandardCharsets.UTF_8);
	}
}
