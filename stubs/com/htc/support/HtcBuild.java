/*
 * Stand-in for HTC's build information class (com.htc.support), present only on HTC devices:
 * the HTC SDK API level as a string, null where the device has no HTC SDK. The device of a run is
 * an HTC one when the system property mdc.device=htc is set (level 5.0), or a test sets the level.
 */
package com.htc.support;

public class HtcBuild {
    public static String sdkApiLevel = "htc".equals(System.getProperty("mdc.device")) ? "5.0" : null;

    public static String getHtcSdkApiLevel() {
        return sdkApiLevel;
    }
}
