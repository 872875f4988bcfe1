/*
 * On click, gets text from the entry's a method using the adapter's helper, using an empty string
 * when that is null. It then passes the adapter's activity, the entry's b value and that text to
 * bn.a.
 */
package com.renmeno.mdc;

import android.support.v7.bn;
import android.support.v7.HistoryEntry;
import android.view.View;

final class ShareClickListener implements View.OnClickListener
{
    final RecentItemAdapter parent;
    final HistoryEntry controller;
    
    ShareClickListener(final RecentItemAdapter parent, final HistoryEntry controller) {
        this.parent = parent;
        this.controller = controller;
    }
    
    @Override
    public final void onClick(final View view) {
        String text = this.controller.a(parent.helper);
        if (text == null) {
            text = "";
        }
        bn.a(parent.activity, this.controller.b(), text);
    }
}
