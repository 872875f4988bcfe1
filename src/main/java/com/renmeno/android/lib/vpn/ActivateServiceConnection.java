/*
 * Once the VPN service connects, sends one activation transaction carrying the profile and
 * credentials. A false or zero reply clears the controller's active profile. The finally block
 * unbinds in every case, so each binding is used only once.
 */
package com.renmeno.android.lib.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v7.Log2;

final class ActivateServiceConnection implements ServiceConnection
{

  final VpnController controller;
  
  final AVpnProfile profile;
  
  final String userName;
  
  final String password;
  
  ActivateServiceConnection(VpnController controller, AVpnProfile p, String userName, String password){
    this.controller = controller;
    this.profile = p;
    this.userName = userName;
    this.password = password;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    Parcel data = Parcel.obtain();
    Parcel ret = Parcel.obtain();
    
    try
    {
      // The write order is the request layout: token, a 1, the profile fields, then user name and
      // password.
      data.writeInterfaceToken("android.net.vpn.IVpnService");
      data.writeInt(1);
      profile.writeToParcel(data, 0);
      
      data.writeString(userName);
      data.writeString(password);
      
      int transactCode = 1;
      boolean status = binder.transact(transactCode, data, ret, 0);
      // An exception reported by the service is rethrown here and only logged by the catch below,
      // so the active profile is not reset on that path.
      ret.readException();
      int result = ret.readInt();
      // Success needs both a delivered transaction and a nonzero result; any other outcome resets
      // the active profile.
      if (result != 0 && status)
      {
        Log2.info("Service Connected");
      }
      else
      {
        controller.activeProfile.active = false;
        controller.activeProfile = null;
        Log2.info("Service connect failed");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log2.error("activateProfile.onServiceConnected", e);
    }
    finally
    {
      ret.recycle();
      data.recycle();
      controller.context.unbindService(this);
    }
    
  }

  @Override
  public void onServiceDisconnected(ComponentName paramComponentName)
  {
  }

}
