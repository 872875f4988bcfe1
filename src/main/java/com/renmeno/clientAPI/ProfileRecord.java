package com.renmeno.clientAPI;

import java.io.Serializable;

/**
 * A VPN profile as the synced policy gives it and the VPN controllers provision it: type 1 is PPTP,
 * 2 is L2TP/IPsec with a pre-shared key. id is assigned by the controller that added it.
 */
public class ProfileRecord implements Serializable {
    public int         type;
    public String      id;
    public String      name;
    public String      server;
    public String      domain;
    public String      userName;
    public String      password;
    public String      presharedKey;
    public String      secret;
    public boolean     encryptionEnabled;
    // name the vendor service gave the profile (Samsung), used to delete it
    public String      vpnName;
    // true while the profile is connected
    public boolean     active;

}
