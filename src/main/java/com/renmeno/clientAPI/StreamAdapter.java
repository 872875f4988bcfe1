package com.renmeno.clientAPI;

/**
 * E-mail (Exchange) account configuration of a device. The entries are android.support.v7.ao.
 */
public interface StreamAdapter {
    /** the accounts on the device */
    android.support.v7.AppList getStream() throws android.support.v7.AppException;

    /** adds the account; returns it with the id it got */
    android.support.v7.ao addAccount(android.support.v7.ao account) throws android.support.v7.AppException;

    /** removes the listed accounts */
    void setStream(android.support.v7.AppList accounts) throws android.support.v7.AppException;

    /** removes every account */
    void flush();

    /** capability flags: 0x5000 the accounts can be listed and removed, 0x7000 also added */
    int available();
}
