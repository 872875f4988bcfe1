package android.support.v7;

import java.util.Date;
import java.util.Vector;

/** The calls with one contact (entries of dr), as the history lists them. */
public class ds {
	public String id;
	public Vector entries = new Vector();
	public do_ contact;
	public int unread;

	/** The date of the newest call. */
	public Date getDate() {
		return entries.isEmpty() ? null : ((dr) entries.firstElement()).date;
	}
}
