package com.renmeno.clientAPI;

/**
 * Public and private key strings, both null until assigned.
 */
public final class KeyPair {
    public String publicKey;
    public String privateKey;

    public KeyPair() {
        publicKey = null;
        privateKey = null;
    }
}
