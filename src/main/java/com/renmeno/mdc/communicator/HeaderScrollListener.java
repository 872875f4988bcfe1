/*
 * Scroll listener registered by CommunicatorAdapter.attachHeader: each dy is added to the
 * adapter's scrollOffset, and the running total goes to translateHeader, but only once a header
 * layout exists.
 */
package com.renmeno.mdc.communicator;

import android.support.v7.widget.RecyclerView;

final class HeaderScrollListener extends RecyclerView.OnScrollListener {
    final CommunicatorAdapter adapter;

    HeaderScrollListener(CommunicatorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (adapter.headerLayout != null) {
            adapter.scrollOffset += dy;
            adapter.translateHeader(adapter.scrollOffset);
        }
    }
}
