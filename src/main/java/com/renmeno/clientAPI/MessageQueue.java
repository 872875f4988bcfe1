package com.renmeno.clientAPI;

/**
 * Queue of SmsMessage items; setLimit, enqueue and insert declare bm.
 */
public interface MessageQueue {
    void setLimit(int sortSelector) throws android.support.v7.AppException;
    void start();
    SmsMessage poll();
    void clear();
    void enqueue(String path) throws android.support.v7.AppException;
    void insert(int smsInMode, SmsMessage smsMessage) throws android.support.v7.AppException;
    void stop();
}
