/*
 * Stand-in for Motorola's Exchange account configuration (com.motorola.app.admin).
 */
package com.motorola.app.admin;

import java.util.UUID;

public class EasConfig {
    private UUID configurationId;
    public String emailAddress, hostServer, userName, password;
    public boolean ssl;

    public void setConfigurationId(UUID id) { configurationId = id; }
    public UUID getConfigurationId() { return configurationId; }
    public void setEmailAddress(String value) { emailAddress = value; }
    public void setHostServer(String value) { hostServer = value; }
    public void setUserName(String value) { userName = value; }
    public void setPassword(String value) { password = value; }
    public void setIsSsl(boolean value) { ssl = value; }
}
