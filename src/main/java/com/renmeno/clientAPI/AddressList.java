package com.renmeno.clientAPI;

/**
 * The device's contacts as the contact sync reads them: one pass from beginEnumeration to
 * endEnumeration, each next call giving a contact or null at the end; getContact reads one by id.
 */
public interface AddressList {
    void beginEnumeration() throws android.support.v7.AppException;
    android.support.v7.ak nextContact() throws android.support.v7.AppException;
    android.support.v7.ak nextContactSummary() throws android.support.v7.AppException;
    void endEnumeration();
    android.support.v7.ak getContact(String id) throws android.support.v7.AppException;
}
