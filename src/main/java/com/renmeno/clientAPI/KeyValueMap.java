package com.renmeno.clientAPI;

/**
 * Encrypts, decrypts, signs, verifies and selects the key alias; every method declares bm.
 */
public interface KeyValueMap {
    KeyPair getKeyPair() throws android.support.v7.AppException;
    byte[] decrypt(byte[] encryptedData) throws android.support.v7.AppException;
    boolean verify(byte[] data, byte[] signature) throws android.support.v7.AppException;
    void setAlias(String alias) throws android.support.v7.AppException;
    void load(String alias) throws android.support.v7.AppException;
    byte[] encrypt(byte[] data) throws android.support.v7.AppException;
    byte[] sign(byte[] data) throws android.support.v7.AppException;
}
