/*
 * Holds an L2TP/IPSec pre-shared-key profile, built empty, from a ProfileRecord, or from a parcel.
 * Its parcel fields come after the base class fields in a fixed order that readFromParcel must
 * read back in the same order.
 */
package com.renmeno.android.lib.vpn;

import android.os.Parcel;

import com.renmeno.clientAPI.ProfileRecord;

/**
 * Encapsulates the values of a single L2TP VPN entry.
 */
public class AL2TPProfile extends AVpnProfile {
  
  public boolean usesPresharedKey;
  
  /**
   * Creates a new, empty L2TP profile.
   */
  public AL2TPProfile() {
    
    usesPresharedKey = false;
    
    presharedKey = "";
    
    secret = "";
    
  }

  public AL2TPProfile(ProfileRecord p){
    super(p);
    presharedKey = p.presharedKey;
    // The flag is derived from the key rather than copied: a null or empty key leaves it false,
    // and any non-empty key such as "abc" sets it true.
    if (presharedKey != null && presharedKey.length() > 0)
      usesPresharedKey = true;
    secret = p.secret;
  }
  
  @Override
  public final String getTypeKey() {
    return "L2TP_IPSEC_PSK";
  }

  @Override
  public final String getDisplayName() {
    return "L2TP/IPSec PSK";
  }
  
  @Override
  public void writeToParcel(Parcel p, int flags) {
    super.writeToParcel(p, flags);
    p.writeInt(usesPresharedKey?1:0);
    p.writeString(presharedKey);
    p.writeString(secret);
  }

  @Override
  protected final void readFromParcel(Parcel p) {
    super.readFromParcel(p);
    usesPresharedKey = p.readInt() != 0;
    presharedKey = p.readString();
    secret = p.readString();
  }
  
}
