/*
 * Holds one VPN row's name, type and active-icon views and is stored as the row's tag by
 * VpnProfileAdapter; the byte overload gives package code access to the private constructor.
 */
package com.renmeno.mdc;

import android.widget.ImageView;
import android.widget.TextView;

final class VpnRowHolder
{
    TextView nameView;
    ImageView activeIcon;
    TextView typeView;
    final VpnProfileAdapter adapter;
    
    private VpnRowHolder(final VpnProfileAdapter adapter) {
        this.adapter = adapter;
    }

    VpnRowHolder(final VpnProfileAdapter adapter, final byte marker) {
        this(adapter);
    }
}
