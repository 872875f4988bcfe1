package com.renmeno.clientAPI;

/**
 * Controls a scan run: start, pause, resume and stop, plus limits, targets and recorded results.
 */
public interface ScanSession {
    void setEnabled(boolean enabled);
    void stop();
    void resume();
    void setLimit(int limit);
    void setTarget(String target);
    void record(int status, String message, int detection, String signature);
    void start();
    void setPriority(int filePriority);
    void configure(String apps, String files, boolean startups, boolean scheduled);
    void pause();
    boolean isEligible(android.support.v7.AppInfo app);
}
