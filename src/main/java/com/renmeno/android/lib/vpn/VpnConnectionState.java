/*
 * Connection states, matched by name against the broadcast's state string.
 */
package com.renmeno.android.lib.vpn;

public enum VpnConnectionState
{

  CONNECTING, DISCONNECTING, CANCELLED, CONNECTED, IDLE, UNUSABLE, UNKNOWN

}
