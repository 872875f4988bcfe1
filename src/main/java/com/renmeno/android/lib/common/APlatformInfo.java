package com.renmeno.android.lib.common;

import com.renmeno.clientAPI.Platform;

/**
 * The factory's platform information (getPlatformInfo); Platform declares no members.
 */
public final class APlatformInfo implements Platform {
}
