package com.renmeno.clientAPI;

/**
 * The side that runs an operating system update and that the update notifier (Preferences) reports to:
 * network changes, the download's end or failure, the user's choice in the update dialog and a
 * failed install.
 */
public interface Controller {
    /** The network changed: connected or not, and whether over Wi-Fi. */
    void setActive(boolean connected, boolean wifi);

    /** True when the update may be installed now; false while the battery is too low. */
    boolean isRunning();

    /** The update's download has finished. */
    void start();

    /** The user chose install in the update dialog. */
    void stop();

    /** The download failed with this DownloadQueue error code. */
    void setMode(int reason);

    /** The secure ROM refused to start the install. */
    void onInstallFailed();
}
