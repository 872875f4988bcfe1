/* Stand-in for a Motorola device's VPN configuration (vendor API): keeps its values. */
package com.motorola.app.admin;

public class VpnConfig {
	public String id, server, name;

	public void setId(String v) { id = v; }
	public void setServer(String v) { server = v; }
	public void setName(String v) { name = v; }
}
