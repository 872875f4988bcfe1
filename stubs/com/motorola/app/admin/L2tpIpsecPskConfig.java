/*
 * Stand-in for Motorola's L2TP/IPsec pre-shared-key VPN profile (com.motorola.app.admin).
 */
package com.motorola.app.admin;

public class L2tpIpsecPskConfig extends VpnConfig {
    public String secretString, presharedKey;
    public boolean secretEnabled;

    public void setSecretString(String value) { secretString = value; }
    public void setSecretEnabled(boolean value) { secretEnabled = value; }
    public void setPresharedKey(String value) { presharedKey = value; }
}
