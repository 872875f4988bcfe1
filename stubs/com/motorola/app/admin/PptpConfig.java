/* Stand-in for a Motorola device's PPTP VPN configuration (vendor API): keeps its values. */
package com.motorola.app.admin;

public class PptpConfig extends VpnConfig {
	public static final String PPTP_TYPE_TAG = "PPTP";
	public static final String L2TP_IPSEC_PSK_TYPE_TAG = "L2TP_IPSEC_PSK";
	public boolean encryptionEnabled;

	public void setEncryptionEnabled(boolean v) { encryptionEnabled = v; }
}
