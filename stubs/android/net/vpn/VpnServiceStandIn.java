/* Stand-in for the VPN system service of Android before 4.0 ("android.net.vpn.SERVICE", binder
 * interface android.net.vpn.IVpnService): call 1 connects a profile with user name and password,
 * call 2 disconnects it. It keeps what it was told and announces the state as the system did, with
 * the broadcast "vpn.connectivity" (extra connection_state). A run hands it to the app's
 * bindService for that action (under Robolectric: ShadowApplication's
 * setComponentNameAndServiceForBindServiceForIntent). */
package android.net.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

public class VpnServiceStandIn extends Binder {
	private final Context context;
	public String connectedServer;
	public String userName;
	public String password;
	public boolean connected;
	/** When set, call 1 answers with the result 0 (not connected). */
	public boolean refuse;

	public VpnServiceStandIn(Context context) {
		this.context = context;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		data.enforceInterface("android.net.vpn.IVpnService");
		if (code == 1) {
			data.readInt();
			String server = readProfile(data);
			userName = data.readString();
			password = data.readString();
			if (refuse) {
				reply.writeNoException();
				reply.writeInt(0);
				return true;
			}
			connectedServer = server;
			connected = true;
			reply.writeNoException();
			reply.writeInt(1);
			announce("CONNECTED");
			return true;
		}
		if (code == 2) {
			readProfile(data);
			connected = false;
			connectedServer = null;
			reply.writeNoException();
			announce("IDLE");
			return true;
		}
		return false;
	}

	/** reads a parcelled profile (type key, then the common and the type's fields); returns the server */
	private static String readProfile(Parcel data) {
		String type = data.readString();
		data.readInt();
		String server = data.readString();
		for (int n = 0; n < 5; n++) data.readString();
		if ("PPTP".equals(type)) {
			data.readInt();
		} else {
			data.readInt();
			data.readString();
			data.readString();
		}
		return server;
	}

	private void announce(String state) {
		context.sendBroadcast(new Intent("vpn.connectivity").putExtra("connection_state", state));
	}
}
