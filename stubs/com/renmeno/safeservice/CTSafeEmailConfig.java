/*
 * Stand-in for the Samsung companion service's Exchange account configuration (a Parcelable of
 * com.renmeno.safeservice); CTSafeEmailConfigCreator reads it back from a parcel.
 */
package com.renmeno.safeservice;

import android.os.Parcel;
import android.os.Parcelable;

public class CTSafeEmailConfig implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CTSafeEmailConfigCreator();

    public long id;
    public int type;
    public String displayName;
    public String emailAddress;
    public String userName;
    public String domain;
    /** 1 for SSL, 0 for a plain connection */
    public int securityType;
    public String serverAddress;
    public String password;
    public boolean syncSchedule;

    public CTSafeEmailConfig() {
    }

    CTSafeEmailConfig(Parcel in, byte unused) {
        id = in.readLong();
        type = in.readInt();
        displayName = in.readString();
        emailAddress = in.readString();
        userName = in.readString();
        domain = in.readString();
        securityType = in.readInt();
        serverAddress = in.readString();
        password = in.readString();
        syncSchedule = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(type);
        out.writeString(displayName);
        out.writeString(emailAddress);
        out.writeString(userName);
        out.writeString(domain);
        out.writeInt(securityType);
        out.writeString(serverAddress);
        out.writeString(password);
        out.writeInt(syncSchedule ? 1 : 0);
    }
}
