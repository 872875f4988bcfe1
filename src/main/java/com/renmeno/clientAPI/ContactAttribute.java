package com.renmeno.clientAPI;

/**
 * Holds one string value with load, save and close steps; LifecycleHandle extends it.
 */
public interface ContactAttribute {
    void setValue(String value);
    void close();
    void save();
    void load();
}
