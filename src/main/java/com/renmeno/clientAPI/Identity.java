package com.renmeno.clientAPI;

/**
 * A web shortcut the policy puts on the home screen and in the browsers' bookmarks: the URL
 * (deviceId), the title (accountId), the icon as base64 (token, may be null), and whether it is
 * to be shown as a launcher shortcut (active).
 */
public final class Identity {
    public boolean active;
    public String deviceId;
    public String accountId;
    public String token;
}
