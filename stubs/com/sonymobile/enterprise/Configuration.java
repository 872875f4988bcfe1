/* Stand-in for a Sony device's enterprise Configuration API (a vendor API a device has): only the
 * members this app calls. It keeps the VPN configurations, Exchange accounts and packages it is
 * given, device-wide (static), as the device would. */
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
	/** VPN name to its values: type ("PPTP" / "L2TP_IPSEC_PSK"), server, and the type's values */
	public static final Map<String, String[]> vpns = new LinkedHashMap<String, String[]>();
	/** e-mail address to its values: name, user, password, domain, server, port, security */
	public static final Map<String, String[]> easAccounts = new LinkedHashMap<String, String[]>();
	public static final List<String> packages = new ArrayList<String>();

	public Configuration(Context context) {
	}

	public void addVpnConfigurationPptp(ComponentName admin, String name, String server, boolean encryption,
			String dnsSearchDomains, String dnsServers, String routes, String userName, String password) {
		vpns.put(name, new String[] {"PPTP", server, String.valueOf(encryption)});
	}

	public void addVpnConfigurationL2tpIpsecPsk(ComponentName admin, String name, String server, String userName,
			String password, String presharedKey, String ipsecIdentifier, String dnsSearchDomains, String dnsServers,
			String routes, String l2tpSecret) {
		vpns.put(name, new String[] {"L2TP_IPSEC_PSK", server, userName, presharedKey});
	}

	public void removeVpnConfiguration(ComponentName admin, String name) {
		vpns.remove(name);
	}

	public void addEasAccount(ComponentName admin, String name, String email, String user, String password,
			String domain, String server, int port, String security, boolean sendMessages, String authentication,
			boolean syncMail, boolean syncContacts, boolean syncCalendar) {
		easAccounts.put(email, new String[] {name, user, password, domain, server, String.valueOf(port), security});
	}

	public void removeEmailAccount(ComponentName admin, String email) {
		easAccounts.remove(email);
	}

	public int installPackage(ComponentName admin, boolean silent, Uri apk, Object observer) {
		packages.add(apk.toString());
		return packages.size() - 1;
	}

	public int uninstallPackage(ComponentName admin, boolean silent, String packageName, boolean keepData, Object observer) {
		return packages.remove(packageName) ? 0 : -1;
	}
}
