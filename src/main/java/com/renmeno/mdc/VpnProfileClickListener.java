/*
 * Handles a tap on a VPN row. An inactive profile opens ListViewActivity's login dialog with the
 * adapter's manager. An active profile shows a disconnecting wait dialog, asks the manager to
 * deactivate it, and then refreshes the list.
 */
package com.renmeno.mdc;

import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.view.View;

import com.renmeno.android.lib.vpn.AVpnProfile;

final class VpnProfileClickListener implements View.OnClickListener
{
    final VpnProfileAdapter adapter;
    final AVpnProfile profile;
    
    VpnProfileClickListener(final VpnProfileAdapter adapter, final AVpnProfile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }
    
    @Override
    public final void onClick(final View view) {
        if (!this.profile.active) {
            ListViewActivity.showLoginDialog(this.adapter.activity, this.adapter.manager, this.profile, false, false);
        }
        else {
            try {
                ListViewActivity.showWaitDialog(this.adapter.activity, this.profile.name, LanguageStrings.getInstance().vpnDisconnecting);
                // An AppException from deactivation is only logged; the refresh still runs, so the
                // list shows whatever state the manager now reports.
                this.adapter.manager.deactivateProfile(this.profile);
            }
            catch (AppException e) {
                Log2.error("controller.deactivateProfile", e);
            }
            this.adapter.activity.refresh();
        }
    }
}
