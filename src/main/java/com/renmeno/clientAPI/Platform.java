package com.renmeno.clientAPI;

/**
 * The platform information type, implemented by com.renmeno.android.lib.common.APlatformInfo
 * (ContactSource.getPlatformInfo); it declares no members.
 */
public interface Platform {
}
