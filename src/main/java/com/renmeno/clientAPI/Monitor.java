package com.renmeno.clientAPI;

/**
 * A service type without members; no class of the client implements or uses it.
 */
public interface Monitor {
}
