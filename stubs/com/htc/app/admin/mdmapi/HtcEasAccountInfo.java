/* Stand-in for an HTC device's Exchange account description (vendor API): keeps its values. */
package com.htc.app.admin.mdmapi;

public class HtcEasAccountInfo {
	public final String name, email, host, domain, user, password;
	public final boolean ssl;

	public HtcEasAccountInfo(String name, String email, String host, String domain, String user, String password, boolean ssl) {
		this.name = name;
		this.email = email;
		this.host = host;
		this.domain = domain;
		this.user = user;
		this.password = password;
		this.ssl = ssl;
	}
}
