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
    /** Makes this a public-key-only key: encrypt and verify then use the given encoded key. */
    void initWithPublicKey(String encodedKey) throws android.support.v7.AppException;
}
