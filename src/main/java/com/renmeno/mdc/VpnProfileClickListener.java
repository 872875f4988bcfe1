package com.renmeno.mdc;

import android.support.v7.ay;
import android.support.v7.bm;
import android.support.v7.ca;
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
            this.adapter.activity.activateProfile(this.adapter.manager, this.profile, false, false);
        }
        else {
            try {
                ListViewActivity.showStatus(this.adapter.activity, this.profile.name, ca.a().ar);
                this.adapter.manager.deactivateProfile(this.profile);
            }
            catch (bm e) {
                ay.c("controller.deactivateProfile", e);
            }
            this.adapter.activity.refreshList();
        }
    }
}
