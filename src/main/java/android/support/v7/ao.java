package android.support.v7;

/**
 * One e-mail account as the synced policy gives it and the e-mail configs list, add and remove
 * it. It is kept serialized in the file policy_vpn_email, so its name and fields stay as stored.
 */
public class ao implements java.io.Serializable {
	public String a;     // id the device or vendor service gave the account (used to remove it)
	public int b;        // account type: 4 Exchange, 2 Google
	public String c;     // account (display) name
	public String d;     // user name
	public String e;     // password
	public String f;     // domain
	public String g;     // e-mail address
	public String h;     // Exchange host server
	public int i;        // server port, 0 for the default of the protocol
	public boolean j;    // true to connect with SSL
}
