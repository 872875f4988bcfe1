package com.renmeno.clientAPI;

/**
 * Sends and fetches string data; all four methods declare android.support.v7.AppException as their checked
 * failure.
 */
public interface RemoteCall {
    String get(String update, android.support.v7.RequestState status) throws android.support.v7.AppException;
    void send(String data, android.support.v7.RequestState schema, Channel channel) throws android.support.v7.AppException;
    void send(String data, Channel channel) throws android.support.v7.AppException;
    String post(String data, String timeout) throws android.support.v7.AppException;
}
