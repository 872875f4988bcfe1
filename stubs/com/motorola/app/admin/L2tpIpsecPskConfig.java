/* Stand-in for a Motorola device's L2TP/IPsec PSK VPN configuration (vendor API): keeps its values. */
package com.motorola.app.admin;

public class L2tpIpsecPskConfig extends VpnConfig {
	public String secret, presharedKey;
	public boolean secretEnabled;

	public void setSecretString(String v) { secret = v; }
	public void setSecretEnabled(boolean v) { secretEnabled = v; }
	public void setPresharedKey(String v) { presharedKey = v; }
}
