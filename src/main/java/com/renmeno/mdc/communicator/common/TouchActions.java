package com.renmeno.mdc.communicator.common;

/** What a contact row does: call or open its conversation (after a swipe or a tap), or show its history. */
public interface TouchActions {
	/** phone: call the contact; messaging: open its messages; both: let the user choose. */
	void startCallOrHistory(boolean phone, boolean messaging);

	/** Opens the conversation with messages and calls. */
	void openHistory();
}
