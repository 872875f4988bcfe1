/*
 * Stand-in for the LG companion service's VPN request (a Parcelable of com.renmeno.gateservice):
 * type 0 is PPTP, 1 is L2TP/IPsec with a pre-shared key.
 */
package com.renmeno.gateservice;

import android.os.Parcel;
import android.os.Parcelable;

public class CTGateRequest implements Parcelable {
    public String id;
    public int type;
    public String name;
    public String server;
    public String userName;
    public String preSharedKey;
    public boolean encryptionEnabled;

    public CTGateRequest() {
    }

    CTGateRequest(Parcel in) {
        id = in.readString();
        type = in.readInt();
        name = in.readString();
        server = in.readString();
        userName = in.readString();
        preSharedKey = in.readString();
        encryptionEnabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt(type);
        out.writeString(name);
        out.writeString(server);
        out.writeString(userName);
        out.writeString(preSharedKey);
        out.writeInt(encryptionEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<CTGateRequest> CREATOR = new Parcelable.Creator<CTGateRequest>() {
        public CTGateRequest createFromParcel(Parcel in) {
            return new CTGateRequest(in);
        }

        public CTGateRequest[] newArray(int size) {
            return new CTGateRequest[size];
        }
    };
}
