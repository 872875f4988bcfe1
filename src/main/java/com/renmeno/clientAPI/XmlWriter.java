package com.renmeno.clientAPI;

/**
 * Stores ProfileRecord entries; find and save declare bm, while remove and put do not.
 */
public interface XmlWriter {
    ProfileRecord find(ProfileRecord profile) throws android.support.v7.AppException;
    void remove(ProfileRecord profile);
    void put(ProfileRecord profile, String level, String name);
    int count();
    void save(ProfileRecord profile) throws android.support.v7.AppException;
}
