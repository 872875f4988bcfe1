package android.support.v7;

/** What the user is looking at now: the id of the open conversation, or null. */
public class CellId {
	public final String conversationId;

	public CellId(String conversationId) {
		this.conversationId = conversationId;
	}
}
