/*
 * Stand-in for HTC's VPN configuration record (com.htc.app.admin.mdmapi), a Parcelable sent back
 * in the API's error broadcast.
 */
package com.htc.app.admin.mdmapi;

import android.os.Parcel;
import android.os.Parcelable;

public class HtcVpnConfigInfo implements Parcelable {
    public String name;

    public HtcVpnConfigInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }

    public static final Parcelable.Creator<HtcVpnConfigInfo> CREATOR = new Parcelable.Creator<HtcVpnConfigInfo>() {
        public HtcVpnConfigInfo createFromParcel(Parcel in) {
            HtcVpnConfigInfo info = new HtcVpnConfigInfo();
            info.name = in.readString();
            return info;
        }

        public HtcVpnConfigInfo[] newArray(int size) {
            return new HtcVpnConfigInfo[size];
        }
    };
}
