package com.renmeno.android.lib.vpn;

import com.renmeno.clientAPI.XmlWriter;

import java.util.Vector;

/**
 * Base class for VPN profile controllers, adding profile listing and
 * state listener registration.
 */
public abstract class VpnControllerBase implements XmlWriter
{

  public abstract void setListener(VpnStateListener listener);

  public abstract Vector getProfiles();

}
