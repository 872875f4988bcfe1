package com.renmeno.clientAPI;

/**
 * Encrypts, decrypts, signs, verifies and selects the key alias; every method declares bm.
 */
public interface KeyValueMap {
    KeyPair getKeyPair() throws android.support.v7.bm;
    byte[] decrypt(byte[] encryptedData) throws android.support.v7.bm;
    boolean verify(byte[] data, byte[] signature) throws android.support.v7.bm;
    void setAlias(String alias) throws android.support.v7.bm;
    void load(String alias) throws android.support.v7.bm;
    byte[] encrypt(byte[] data) throws android.support.v7.bm;
    byte[] sign(byte[] data) throws android.support.v7.bm;
}
