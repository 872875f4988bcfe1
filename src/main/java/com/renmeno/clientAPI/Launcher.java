package com.renmeno.clientAPI;

/**
 * Kiosk control of the system UI: while the power menu is disabled, system dialogs (power menu,
 * notification shade, recent apps) are closed as soon as they open.
 */
public interface Launcher {
    void setPowerMenuDisabled(boolean disabled);

    boolean isPowerMenuDisabled();
}
