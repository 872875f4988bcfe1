package android.support.v7;

import java.util.Date;

/**
 * An app in the antivirus lists: a is its package name, c the time it was put on the list.
 */
public class ListedApp {
	public String a;
	public Date c;

	public ListedApp(String packageName, Date date) {
		a = packageName;
		c = date;
	}
}
