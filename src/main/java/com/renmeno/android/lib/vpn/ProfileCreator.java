/*
 * Rebuilds a profile from a parcel: it reads the type key and the unused int that writeToParcel
 * puts first, then lets the chosen subclass read the rest.
 */
package com.renmeno.android.lib.vpn;

import android.os.Parcel;
import android.os.Parcelable;

final class ProfileCreator implements Parcelable.Creator
{

  @Override
  public final Object createFromParcel(Parcel p) {
    String type = p.readString();
    p.readInt();
    AVpnProfile profile = null;
    if (type.equals("L2TP_IPSEC_PSK")) {
      profile = new AL2TPProfile();
    } else if (type.equals("PPTP")) {
      profile = new APPTPProfile();
    } else {
      return null;
    }
    profile.readFromParcel(p);
    return profile;
  }

  @Override
  public final Object[] newArray(int n) {
    return new AVpnProfile[n];
  }
}
