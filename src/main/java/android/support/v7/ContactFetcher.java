package android.support.v7;

/** Looks up a contact's message keys on the server; null when it is not known there. */
public interface ContactFetcher {
	RemoteContact fetchContact(String dei);
}
