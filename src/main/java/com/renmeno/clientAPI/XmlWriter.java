package com.renmeno.clientAPI;

/**
 * VPN control of a device: adds and removes profiles, connects and disconnects one, and tells
 * what it can do (getCapability 1 = profiles can be provisioned).
 */
public interface XmlWriter {
    ProfileRecord addProfile(ProfileRecord profile) throws android.support.v7.AppException;
    void removeProfile(ProfileRecord profile) throws android.support.v7.AppException;
    void activateProfile(ProfileRecord profile, String userName, String password) throws android.support.v7.AppException;
    int getCapability();
    void deactivateProfile(ProfileRecord profile) throws android.support.v7.AppException;
}
