package com.renmeno.clientAPI;

/**
 * Gets and sets string values by path, encodes strings and opens a Channel.
 */
public interface ContactFilter {
    String encode(String data);
    void setValue(String path, String value) throws android.support.v7.AppException;
    String getFilter();
    String getLabel();
    String getValue(String value) throws android.support.v7.AppException;
    Channel openChannel(String fileName, String sdir) throws android.support.v7.AppException;
}
