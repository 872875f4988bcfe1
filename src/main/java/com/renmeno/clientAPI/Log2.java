package com.renmeno.clientAPI;

/**
 * Log sink; log has two- and three-argument forms, and parseLevel maps a string to an int.
 */
public interface Log2 {
    void setEnabled(boolean e);
    int parseLevel(String app);
    void clear();
    void log(String level, String message);
    void setLevel(int user);
    void setRetention(int startedCount);
    boolean isOpen();
    void setListener(CallEventListener callEventListener);
    void setLimit(int queuedCount);
    void log(String level, String message, String shortDesc);
}
