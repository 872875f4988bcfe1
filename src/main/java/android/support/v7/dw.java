package android.support.v7;

import java.util.Date;

/** A message of a conversation (conversationId); status 1 = sent, -1 = not sent yet. */
public class dw {
	public String conversationId;
	public Date date;
	public String text;
	public boolean received;
	public String senderId;
	public int status;
}
