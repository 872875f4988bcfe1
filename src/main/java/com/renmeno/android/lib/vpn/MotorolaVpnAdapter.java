package com.renmeno.android.lib.vpn;

import android.support.v7.AppException;

import com.renmeno.android.lib.MotorolaEDM;
import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;

/**
 * VPN handler that delegates adding and removing profiles to {@link MotorolaEDM}.
 */
public final class MotorolaVpnAdapter implements XmlWriter
{
  
  private MotorolaEDM edm;

  public MotorolaVpnAdapter(MotorolaEDM edm)
  {
    this.edm = edm;
  }

  @Override
  public final ProfileRecord addProfile(ProfileRecord profile) throws AppException
  {
    return edm.provisionVpn(profile);
  }

  @Override
  public final void removeProfile(ProfileRecord profile) throws AppException
  {
    edm.removeVpn(profile);
  }

  @Override
  public final void activateProfile(ProfileRecord profile, String username, String password){
    // not handled by this adapter
  }
  
  @Override
  public final void deactivateProfile(ProfileRecord profile){
    // not handled by this adapter
  }

  @Override
  public final int getCapability()
  {
    return 1;
  }

}
