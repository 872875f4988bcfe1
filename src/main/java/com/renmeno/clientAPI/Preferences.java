package com.renmeno.clientAPI;

/**
 * The secure ROM's firmware update (FOTA) as the update logic drives it (UpdateNotifier): attach
 * the listener, download the image, show the notifications and the release-notes dialog, and
 * start the install countdown once the image is in place.
 */
public interface Preferences {
    /** A listener registers the connectivity watch, null removes it. */
    void attach(Controller listener);

    /** Starts downloading url to path; returns the download id. */
    int compare(String url, String path);

    /** Cancels the download with this id. */
    void setLevel(int downloadId);

    /** Ongoing notification that opens the main screen. */
    void setTag(String contentText);

    /** Notification that, when clickable, opens the release notes. */
    void setFlag(String contentText, boolean clickable) throws android.support.v7.AppException;

    /** The update dialog with the release notes, in the given context. */
    void putValue(String title, String message, Object dialogContext);

    /** The downloaded image at path is made readable and the install countdown starts. */
    void removeKey(String path);

    /** URL of the release notes. */
    String getSource();
}
