package com.renmeno.clientAPI;

/** Posts an XML request to a URL and returns the answer's body. */
public interface HttpClient {
    String post(String url, android.support.v7.ProfileStore request) throws android.support.v7.AppException;
}
