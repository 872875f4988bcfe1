/* Stand-in for an HTC device's VPN description (vendor API): keeps its values; parcelable, as the
 * device hands it back in a broadcast. */
package com.htc.app.admin.mdmapi;

import android.os.Parcel;
import android.os.Parcelable;

public class HtcVpnConfigInfo implements Parcelable {
	public String type, name, server, secret, presharedKey;
	public boolean encryption;

	public void setL2TPIPSecPSKVPN(String name, String server, String secret, String ipsecIdentifier, String presharedKey) {
		this.type = "L2TP_IPSEC_PSK";
		this.name = name;
		this.server = server;
		this.secret = secret;
		this.presharedKey = presharedKey;
	}

	public void setPPTPVPN(String name, String server, boolean encryption) {
		this.type = "PPTP";
		this.name = name;
		this.server = server;
		this.encryption = encryption;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeString(type);
		p.writeString(name);
		p.writeString(server);
		p.writeString(secret);
		p.writeString(presharedKey);
		p.writeInt(encryption ? 1 : 0);
	}

	public static final Creator<HtcVpnConfigInfo> CREATOR = new Creator<HtcVpnConfigInfo>() {
		public HtcVpnConfigInfo createFromParcel(Parcel p) {
			HtcVpnConfigInfo info = new HtcVpnConfigInfo();
			info.type = p.readString();
			info.name = p.readString();
			info.server = p.readString();
			info.secret = p.readString();
			info.presharedKey = p.readString();
			info.encryption = p.readInt() != 0;
			return info;
		}

		public HtcVpnConfigInfo[] newArray(int n) {
			return new HtcVpnConfigInfo[n];
		}
	};
}
