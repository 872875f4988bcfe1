package com.renmeno.clientAPI;

/** A stored file opened as a Channel, with the SHA-1 of its content (hex), or null if it cannot be read. */
public interface StorageFile extends Channel {
    String getSha1();
}
