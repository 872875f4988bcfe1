/*
 * Adds and removes VPN profiles through the Sony Configuration API, under the admin component from
 * SonyAdmin. addProfile supports PPTP for type 1 and L2TP/IPsec with a preshared key for type 2,
 * passing null for every optional setting, and throws for any other type. removeProfile deletes a
 * profile by its name.
 */
package com.renmeno.android.lib.Sony;

import android.content.Context;
import android.support.v7.AppException;

import com.renmeno.clientAPI.ProfileRecord;
import com.renmeno.clientAPI.XmlWriter;
import com.sonymobile.enterprise.Configuration;

public final class SonyVpnController implements XmlWriter {

    private Context context;
    private SonyAdmin adminHelper;
    private Configuration configuration;

    public SonyVpnController(Context context, SonyAdmin sonyAdmin) {
        this.context = context;
        this.adminHelper = sonyAdmin;
        configuration = new Configuration(this.context);
    }

    @Override
    public final ProfileRecord addProfile(ProfileRecord profile) {
        try {
            // The name doubles as the id, and removeProfile looks profiles up by the same name.
            profile.id = profile.name;
            if (profile.type == 1) {
                configuration.addVpnConfigurationPptp(adminHelper.getComponentName(), profile.name, profile.server, profile.encryptionEnabled, null, null, null, null, null);
            } else if (profile.type == 2) {
                configuration.addVpnConfigurationL2tpIpsecPsk(adminHelper.getComponentName(), profile.name, profile.server, profile.userName, null, profile.presharedKey, null, null, null, null, null);
            } else {
                // The AppException is caught below and rethrown unchanged, so callers see it even
                // though the method declares no checked exception.
                throw new AppException("MDSonyVPNController.addProfile unsupprted VPN type " + profile.type);
            }
            return profile;
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void removeProfile(ProfileRecord profile) {
        // There is no try block here, so exceptions from the Configuration call propagate as they
        // are.
        configuration.removeVpnConfiguration(adminHelper.getComponentName(), profile.name);
    }

    @Override
    public final int getCapability() {
        // Reports capability 1 from API level 4 and 0 below it.
        return adminHelper.getApiVersion() >= 4 ? 1 : 0;
    }

    @Override
    public final void activateProfile(final ProfileRecord profile, final String userName, final String password) {

    }

    @Override
    public final void deactivateProfile(final ProfileRecord profile) {

    }

    /** Throws a checked exception from a method that does not declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
