/*
 * Holds a PPTP profile whose only extra state is the encryption flag, copied from a ProfileRecord
 * and carried in a parcel as one int after the base fields.
 */
package com.renmeno.android.lib.vpn;

import android.os.Parcel;

import com.renmeno.clientAPI.ProfileRecord;

/**
 * Encapsulates the values of a single PPTP VPN entry.
 */
public class APPTPProfile extends AVpnProfile
{

  public APPTPProfile()
  {
    
  }

  public APPTPProfile(ProfileRecord p){
    super(p);
    encryptionEnabled = p.encryptionEnabled;
  }

  @Override
  public final String getTypeKey() {
    return "PPTP";
  }

  @Override
  public final String getDisplayName() {
    return "PPTP";
  }
  
  @Override
  public void writeToParcel(Parcel p, int flags) {
    super.writeToParcel(p, flags);
    p.writeInt(encryptionEnabled?1:0);
  }

  @Override
  protected final void readFromParcel(Parcel p) {
    super.readFromParcel(p);
    // Any positive int reads back as true, so the 0 written for false gives false.
    encryptionEnabled = p.readInt()>0?true:false;
  }
  
}
