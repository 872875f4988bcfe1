package com.renmeno.clientAPI;

/**
 * Applies and persists a PasswordPolicy and reports the lock state and attempt count.
 */
public interface PolicyManager {
    void apply(PasswordPolicy policy) throws android.support.v7.AppException;
    PasswordPolicy getPolicy() throws android.support.v7.AppException;
    void save() throws android.support.v7.AppException;
    boolean contains(String policyKey) throws android.support.v7.AppException;
    void load() throws android.support.v7.AppException;
    boolean isLocked();
    boolean isEnabled();
    int getAttempts();
}
