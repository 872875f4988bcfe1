package com.renmeno.clientAPI;

public final class HttpResponseException extends android.support.v7.AppException {
    private int statusCode;

    /**
     * Code 404 gives the message "Http response code error 404".
     */
    public HttpResponseException(int code) {
        super("Http response code error " + code);
        statusCode = code;
    }

    public final int getStatusCode() {
        return statusCode;
    }
}
