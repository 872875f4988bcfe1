package com.renmeno.android.lib.vpn;

/**
 * Listener notified of VPN connectivity state changes and errors.
 */
public interface VpnStateListener
{

  public void onStateChanged(VpnConnectionState connectionState);

  public void onError(int errorCode);

}
