package com.renmeno.clientAPI;

/**
 * What the contact sync store takes from the client: its settings and files (the store keeps
 * its version there and finds the legacy contacts.xml there) and an XML reader.
 */
public interface ClientCallback {
    ContactFilter getSettings();
    XmlTextReader getXmlReader();
}
