package com.htc.mdm;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

/**
 * Static entry points for installing, deleting, enabling and disabling packages and for install
 * and removal block lists. Every member, the constructor included, throws RuntimeException, so the
 * class compiles but any call fails.
 */
public class MDMAppManagement {

    public MDMAppManagement() {
        throw new RuntimeException("Stub!");
    }
	
    /**
     * Install the package at a given URI.
     * 
     * @param packageURI The location of the package file to install.
     * @param observer   A callback to use to notify when the
     *                   package installation is finished.
     * @param flags      Install flags.
     * @param installerPackageName Optional package name of the application that is performing the
     * installation.
     */
    public static void installPackage(PackageManager pmg, Uri packageURI, IPackageInstallObserver observer,
            int flags, String installerPackageName) {

        // No PackageManager is held in a field; each call acts through the one the caller passes
        // in.
        throw new RuntimeException("Stub!");

    }
	
    /**
     * Enable the given application.
     * 
     * @param packageName The package name of the application.
     */
	public static void setApplicationEnabled(PackageManager pmg,
			String packageName) {
        throw new RuntimeException("Stub!");
	}
	
    /**
     * Delete the given package.
     * 
     * @param packageName The package name to delete.
     * @param observer   A callback to use to notify when the
     *                   package deletion is finished.
	 * @param flags Delete flags.
     */    
	public static void deletePackage(PackageManager pmg, String packageName,
			IPackageDeleteObserver observer, int flags) {
        throw new RuntimeException("Stub!");
	}
	
    /**
     * Disable the given application.
     * 
     * @param packageName The package name of the application.
     * @param flags Disable flags.
     */
	public static void setApplicationDisabled(PackageManager pmg,
			String packageName, int flags) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Add black listed apps to the list which are blocked to install applications.
     */ 
	public static void addBlockedInstallAPs(PackageManager pmg,
			String[] packageName) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Add a black listed app to the list which is blocked to install applications.
     */
	public static void addBlockedInstallAP(PackageManager pmg, String packageName) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Remove a package from the list which is blocked to install applications.
     */
	public static void removeBlockedInstallAP(PackageManager pmg,
			String packageName) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Clear the list which is blocked to install applications.
     */
	public static void clearBlockedInstallAP(PackageManager pmg) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Retrieve a list which is blocked to install applications.
     */
	public static List getBlockedInstallAP(PackageManager pmg) {
        // The List is raw, so the element type is not declared and callers must cast each element
        // themselves.
        throw new RuntimeException("Stub!");
	}

    /**
     * Add black listed apps to the list which are blocked to remove applications.
     */
	public static void addBlockedRemovalAPs(PackageManager pmg,
			String[] packageName) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Add a black listed app to the list which is blocked to remove applications.
     */
	public static void addBlockedRemovalAP(PackageManager pmg, String packageName) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Remove a package from the list which is blocked to remove applications.
     */
	public static void removeBlockeRemovalAP(PackageManager pmg,
			String packageName) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Clear the list which is blocked to remove applications.
     */
	public static void clearBlockedRemovalAP(PackageManager pmg) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Retrieve a list which is blocked to remove applications.
     */
	public static List getBlockedRemovalAP(PackageManager pmg) {
        // Raw List, as with getBlockedInstallAP; callers cast each element.
        throw new RuntimeException("Stub!");
	}

}
