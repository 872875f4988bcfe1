package com.renmeno.clientAPI;

/**
 * Text output; only append declares the checked bm failure.
 */
public interface TextSink {
    void append(String xml) throws android.support.v7.AppException;
    void write(String text);
}
