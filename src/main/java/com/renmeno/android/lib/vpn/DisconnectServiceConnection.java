/*
 * Sends one disconnect transaction for the given profile to the bound VPN service, then unbinds in
 * all cases. The controller's active profile is cleared only when the transaction was delivered.
 */
package com.renmeno.android.lib.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DisconnectServiceConnection implements ServiceConnection
{
  
  final VpnController controller;
  
  final AVpnProfile profile;
  
  DisconnectServiceConnection(VpnController controller, AVpnProfile p){
    this.controller = controller;
    this.profile = p;
  }

  @Override
  public void onServiceConnected(ComponentName paramComponentName, IBinder binder)
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    
    try
    {
      data.writeInterfaceToken("android.net.vpn.IVpnService");
      // Unlike activation, no leading 1 and no credentials follow the token; the profile's fields
      // are the whole request.
      profile.writeToParcel(data, 0);
      int transactionCode = 2;
      boolean status = binder.transact(transactionCode, data, reply, 0);
      // A service-side exception thrown here skips the reset, leaving the profile marked active.
      reply.readException();
      if (status && controller.activeProfile != null)
      {
        controller.activeProfile.active = false;
        controller.activeProfile = null;
      }
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    finally
    {
      reply.recycle();
      data.recycle();
      controller.context.unbindService(this);
    }
    
  }

  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
  }

  
}
