package com.renmeno.clientAPI;

/** Which contact attributes the sync sends (all when null); an attribute id is sent if accepts says so. */
public interface SyncFilterParams {
    boolean accepts(int attributeId);
}
