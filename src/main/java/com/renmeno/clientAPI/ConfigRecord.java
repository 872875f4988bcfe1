package com.renmeno.clientAPI;

/**
 * Plain record; every field keeps its Java default of zero, false or null.
 */
public final class ConfigRecord {
    public int priority;
    public boolean visible;
    public boolean enabled;
    public String name;
    public String value;
    public int id;

    public ConfigRecord() {
    }
}
