/* Stand-in for a Motorola device's Exchange account configuration (vendor API): keeps its values. */
package com.motorola.app.admin;

import java.util.UUID;

public class EasConfig {
	public UUID configurationId;
	public String emailAddress, hostServer, userName, password;
	public boolean ssl;

	public void setConfigurationId(UUID id) { configurationId = id; }
	public void setEmailAddress(String v) { emailAddress = v; }
	public void setHostServer(String v) { hostServer = v; }
	public void setUserName(String v) { userName = v; }
	public void setPassword(String v) { password = v; }
	public void setIsSsl(boolean v) { ssl = v; }
}
