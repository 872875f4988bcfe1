package android.support.v7;

import java.util.Date;

/** A conversation with a contact, or with a group (summary) when id names no contact. */
public class dt extends Conversation {
	public String id;
	public Date date;
	public do_ contact;
	public du summary;
	public int unread;
}
