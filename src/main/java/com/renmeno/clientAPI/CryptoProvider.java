package com.renmeno.clientAPI;

/**
 * Symmetric cipher with text encoding: initKey sets the key from a password and seed, encrypt and
 * decrypt use it, encode and decode turn bytes into text and back.
 */
public interface CryptoProvider {
    void initKey(char[] password, byte[] seed) throws android.support.v7.AppException;
    byte[] encrypt(byte[] data) throws android.support.v7.AppException;
    byte[] decrypt(byte[] data) throws android.support.v7.AppException;
    String encode(byte[] data);
    byte[] decode(String text) throws android.support.v7.AppException;
    byte[] generateRandomBytes();
}
