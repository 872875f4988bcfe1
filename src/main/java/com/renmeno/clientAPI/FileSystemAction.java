package com.renmeno.clientAPI;

/** File actions by path; action 1 deletes source. */
public interface FileSystemAction {
    void perform(String source, String destination, int action) throws android.support.v7.AppException;
}
