/*
 * Stand-in for Motorola's PPTP VPN profile (com.motorola.app.admin); the type tags name the
 * profile kinds in the API's error broadcast.
 */
package com.motorola.app.admin;

public class PptpConfig extends VpnConfig {
    public static final String PPTP_TYPE_TAG = "PPTP";
    public static final String L2TP_IPSEC_PSK_TYPE_TAG = "L2TP_IPSEC_PSK";
    public boolean encryptionEnabled;

    public void setEncryptionEnabled(boolean value) { encryptionEnabled = value; }
}
