package com.renmeno.clientAPI;

/**
 * An HTTP request that the server answered with an error status (404, 500, ...).
 */
public class HttpStatusException extends android.support.v7.AppException {
    private final int statusCode;

    public HttpStatusException(String url, int statusCode) {
        super("HTTP " + statusCode + " " + url);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
