/*
 * Handles "vpn.connectivity" broadcasts. An "err" extra clears the controller's active profile and
 * reports the code; otherwise the "connection_state" extra is mapped to a VpnConnectionState and
 * reported.
 */
package com.renmeno.android.lib.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives VPN connectivity broadcasts and passes errors and state changes
 * to the controller's listener.
 */
final class ConnectionStateReceiver extends BroadcastReceiver
{

  final VpnController controller;

  ConnectionStateReceiver(VpnController controller) {
    super();
    this.controller = controller;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    Bundle b = intent.getExtras();
    if (b == null) {
      return;
    }
    // An error takes precedence over any state extra in the same bundle.
    if (b.containsKey("err")) {
      if (controller.activeProfile != null) {
        controller.activeProfile.active = false;
        controller.activeProfile = null;
      }
      int code = b.getInt("err");
      if (controller.listener != null) {
        controller.listener.onError(code);
      }
    } else {
      Object stateValue = b.get("connection_state");
      if (stateValue == null) {
        return;
      }
      VpnConnectionState state;
      try {
        // The value is matched by its string form against the enum names, so "CONNECTED" maps to
        // CONNECTED. An unknown name is dropped silently rather than mapped to UNKNOWN.
        state = VpnConnectionState.valueOf(stateValue.toString());
      } catch (IllegalArgumentException e) {
        return;
      }
      if (controller.listener != null) {
        controller.listener.onStateChanged(state);
      }
    }

  }

}
