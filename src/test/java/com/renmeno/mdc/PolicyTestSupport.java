package com.renmeno.mdc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.AppList;

import com.renmeno.android.lib.common.XmlParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's service as the app does, and installs packages on the Robolectric device. */
final class PolicyTestSupport {
	static SyncController startService() {
		Robolectric.setupService(MDService.class);
		return MDService.getInstance().getController();
	}

	static void install(String pack, String label, String version, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pack;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pack;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(info);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pack)));
	}

	/** The policy list as the server sends it, parsed the way the sync code hands it on. */
	static AppList parse(SyncController controller, String applications) throws Exception {
		XmlParser xml = new XmlParser();
		return controller.getSoftwarePolicy().parseAppList(
				xml.parse("<applications>" + applications + "</applications>").getDocumentElement().getChildNodes());
	}

	static String app(String id, String name, String version, String extra) {
		return "<application><id>" + id + "</id><name>" + name + "</name>" + (version != null ? "<version>" + version + "</version>" : "")
				+ extra + "</application>";
	}
}
