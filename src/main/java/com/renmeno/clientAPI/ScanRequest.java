package com.renmeno.clientAPI;

/**
 * What the installer's package watch (ContactList.setScanRequest) reports: a package added,
 * changed (replaced) or removed on the device.
 */
public interface ScanRequest {
    /** A package was replaced or changed; pack is its name. */
    void onPackageChanged(String pack);

    void onPackageAdded();

    void onPackageRemoved();
}
