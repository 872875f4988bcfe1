/*
 * Stand-in for Motorola's VPN profile base (com.motorola.app.admin): id, server and name.
 */
package com.motorola.app.admin;

public class VpnConfig {
    private String id;
    public String server, name;

    public void setId(String value) { id = value; }
    public String getId() { return id; }
    public void setServer(String value) { server = value; }
    public void setName(String value) { name = value; }
}
