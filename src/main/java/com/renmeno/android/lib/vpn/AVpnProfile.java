/*
 * Base for the parcelable and serializable VPN profiles. The copy constructor takes the shared
 * fields from a ProfileRecord, and subclasses append their own parcel fields after the base ones.
 */
package com.renmeno.android.lib.vpn;

import android.os.Parcel;
import android.os.Parcelable;

import com.renmeno.clientAPI.ProfileRecord;

import java.io.Serializable;

/**
 * Base class for VPN profiles. Profiles are parcelled for the system VPN
 * service and serialized to files by the controller.
 */
public abstract class AVpnProfile extends ProfileRecord implements Parcelable, Serializable
{

  public AVpnProfile()
  {
    userName = null;

    password = null;

  }

  public AVpnProfile(ProfileRecord p){
    type = p.type;
    name = p.name;
    server = p.server;
    domain = p.domain;
    userName = p.userName;
  }

  public abstract String getTypeKey();

  public abstract String getDisplayName();

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel p, int flags) {
    // The type key and the 0 int lead the parcel, but readFromParcel does not read them;
    // ProfileCreator consumes both first to pick the subclass.
    p.writeString(getTypeKey());
    p.writeInt(0);
    p.writeString(server);
    p.writeString(id);
    p.writeString(domain);
    p.writeString(userName);
    p.writeString(password);
    p.writeString(userName);
  }

  protected void readFromParcel(Parcel p) {
    server = p.readString();
    id = p.readString();
    domain = p.readString();
    userName = p.readString();
    password = p.readString();
    userName = p.readString();
  }

  /**
   * Android locates the unparcelling creator through this static field named CREATOR.
   */
  public static final Creator CREATOR = new ProfileCreator();

}
