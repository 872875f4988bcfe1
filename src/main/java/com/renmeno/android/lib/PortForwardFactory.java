package com.renmeno.android.lib;

/**
 * The factory's port forwarding (getPortForwarding); the app calls none of its members.
 */
public final class PortForwardFactory {
}
