package com.renmeno.clientAPI;

/**
 * Anti-virus engine control; only setRealTime declares bm, and register has two- and
 * three-argument forms.
 */
public interface AntiVirusControl {
    void register(String param1, String param2);
    void register(String name, String email, boolean capture);
    void setEnabled(boolean flag);
    void setRealTime(boolean activeFlag) throws android.support.v7.AppException;
    void start();
    void setListener(AntiVirusListener callEventListener);
    String getVersion();
    void setAutoUpdate(boolean updateFlag);
    void scan(String scanPath);
}
