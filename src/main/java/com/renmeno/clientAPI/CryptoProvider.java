package com.renmeno.clientAPI;

/**
 * Symmetric encryption with a key derived from a password and salt, plus hashing, random bytes
 * and base64.
 */
public interface CryptoProvider {
    void storeKey(char[] password, byte[] salt) throws android.support.v7.AppException;
    void initKey(char[] password, byte[] salt) throws android.support.v7.AppException;
    boolean isInitialized();
    String hashHex(byte[] data, byte[] salt) throws android.support.v7.AppException;
    String encodeBase64(byte[] data) throws android.support.v7.AppException;
    byte[] encrypt(byte[] data) throws android.support.v7.AppException;
    byte[] decrypt(byte[] data) throws android.support.v7.AppException;
    byte[] generateRandomBytes() throws android.support.v7.AppException;
    byte[] generateBytes(int length) throws android.support.v7.AppException;
    String encode(byte[] data);
    byte[] decode(String base64);
}
