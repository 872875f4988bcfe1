package android.support.v7;

import com.renmeno.clientAPI.XmlTextReader;

import java.util.Date;

/**
 * One entry of the history screen: an app the policy acted on, the day, and the list that caused
 * it. a(reader) gives the text the share dialog shows.
 */
public class HistoryEntry {
	private final String name;
	private final Date date;
	private final String list;

	public HistoryEntry(String name, Date date, String list) {
		this.name = name;
		this.date = date;
		this.list = list;
	}

	/** Details: the list name and the app, e.g. "Blacklisted apps: Game". */
	public String a(XmlTextReader reader) {
		return list + ": " + name;
	}

	public String b() {
		return name;
	}

	public Date d() {
		return date;
	}
}
