package com.renmeno.clientAPI;

/**
 * Applies and persists a PasswordPolicy and reports the lock state and attempt count.
 */
public interface PolicyManager {
    void apply(PasswordPolicy policy) throws android.support.v7.bm;
    PasswordPolicy getPolicy() throws android.support.v7.bm;
    void save() throws android.support.v7.bm;
    boolean contains(String policyKey) throws android.support.v7.bm;
    void load() throws android.support.v7.bm;
    boolean isLocked();
    boolean isEnabled();
    int getAttempts();
}
