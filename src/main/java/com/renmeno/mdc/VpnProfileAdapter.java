/*
 * Fills a list with one row per VPN profile from the given Vector, showing the profile's name and
 * display type and an icon only for the active profile. Each bound row gets a
 * VpnProfileClickListener for its profile, which uses this adapter's manager and activity to
 * connect or disconnect.
 */
package com.renmeno.mdc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.android.lib.vpn.AVpnProfile;
import com.renmeno.android.lib.vpn.VpnControllerBase;
import com.renmeno.mdc.tatamdm.R;

import java.util.Vector;

final class VpnProfileAdapter extends ArrayAdapter
{
    private Vector profiles;
    VpnControllerBase manager;
    final ListViewActivity activity;
    
    public VpnProfileAdapter(final ListViewActivity activity, final Context context, final Vector profiles, final VpnControllerBase manager) {
        // The resource argument is not used, because getView inflates and fills every row itself.
        super(context, -1, profiles);
        this.activity = activity;
        this.profiles = profiles;
        this.manager = manager;
    }
    
    @Override
    public final View getView(final int position, View view, final ViewGroup viewGroup) {
        VpnRowHolder holder;
        // A view is inflated, and its holder stored as the tag, only when none is handed in. A
        // recycled view reuses its holder, so every row must come from this method.
        if (view == null) {
            view = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(R.layout.vpnrow, null);
            holder = new VpnRowHolder(this, (byte)0);
            holder.nameView = (TextView)view.findViewById(R.id.vpnName);
            holder.typeView = (TextView)view.findViewById(R.id.vpnType);
            holder.activeIcon = (ImageView)view.findViewById(R.id.vpnActiveIcon);
            view.setTag(holder);
        }
        else {
            holder = (VpnRowHolder)view.getTag();
        }
        final AVpnProfile avpnProfile = (AVpnProfile)this.profiles.get(position);
        if (avpnProfile != null) {
            holder.nameView.setText(avpnProfile.name);
            holder.typeView.setText(avpnProfile.getDisplayName());
            if (avpnProfile.active) {
                holder.activeIcon.setVisibility(0);
            }
            else {
                holder.activeIcon.setVisibility(4);
            }
            // A new listener is attached on every bind, so a recycled row acts on the profile it
            // now shows.
            view.setOnClickListener(new VpnProfileClickListener(this, avpnProfile));
            return view;
        }
        return view;
    }
}
