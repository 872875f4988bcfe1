package android.support.v7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * The secure browser's URL policy (reached as getController().getUrlPolicy()); the sync feeds it
 * with setRules and setBlockMessage.
 *
 * A rule is a host, optionally with a path: "example.com" matches example.com and every
 * subdomain of it (www.example.com), "example.com/news" only the URLs of those hosts whose path starts with "/news". A scheme
 * in a rule is ignored. A URL that a blocked rule matches is refused; otherwise, when there are
 * allowed rules, only the URLs they match are let through; with no allowed rules, every URL
 * that is not blocked is.
 */
public final class UrlPolicy {
	private ArrayList allowed = new ArrayList();
	private ArrayList blocked = new ArrayList();
	private String blockMessage = "";

	/** Replaces both rule lists; null stands for an empty list. */
	public final synchronized void setRules(Collection allowedRules, Collection blockedRules) {
		allowed = allowedRules == null ? new ArrayList() : new ArrayList(allowedRules);
		blocked = blockedRules == null ? new ArrayList() : new ArrayList(blockedRules);
	}

	/** The text the block page shows under its header. */
	public final synchronized void setBlockMessage(String message) {
		blockMessage = message == null ? "" : message;
	}

	public final synchronized String getBlockMessage() {
		return blockMessage;
	}

	/** True when url may be loaded. */
	public final synchronized boolean isAllowed(String url) {
		if (url == null || matchesAny(blocked, url))
			return false;
		return allowed.isEmpty() || matchesAny(allowed, url);
	}

	private static boolean matchesAny(ArrayList rules, String url) {
		String[] target = split(url);
		for (Object rule : rules) {
			if (rule == null)
				continue;
			String[] r = split(rule.toString());
			if (r[0].length() == 0)
				continue;
			boolean host = target[0].equals(r[0]) || target[0].endsWith("." + r[0]);
			if (host && target[1].startsWith(r[1]))
				return true;
		}
		return false;
	}

	/** Host (lower case, without user or port) and path (from its "/", "" when none). */
	private static String[] split(String s) {
		s = s.trim();
		int scheme = s.indexOf("://");
		if (scheme != -1)
			s = s.substring(scheme + 3);
		int end = s.length();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		String host = s.substring(0, end);
		String path = s.substring(end);
		int at = host.lastIndexOf('@');
		if (at != -1)
			host = host.substring(at + 1);
		int port = host.indexOf(':');
		if (port != -1)
			host = host.substring(0, port);
		return new String[] { host.toLowerCase(Locale.US), path };
	}
}
