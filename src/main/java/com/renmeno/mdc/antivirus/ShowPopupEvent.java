/*
 * EventBus message carrying a title and a message for the activity's popup.
 */
package com.renmeno.mdc.antivirus;

final class ShowPopupEvent {
	String title;
	String message;
	public ShowPopupEvent(final String title, final String message) {
		this.title = title;
		this.message = message;
	}
}
