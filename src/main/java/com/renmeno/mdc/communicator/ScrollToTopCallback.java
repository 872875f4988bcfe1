/*
 * Keyboard visibility callback that scrolls the activity's message list to position 0, then calls
 * afterScrollTop. Because the list adapter shows items reversed, position 0 holds the last item of
 * shownItems.
 */
package com.renmeno.mdc.communicator;

import com.renmeno.mdc.communicator.common.KeyboardVisibilityListener;

final class ScrollToTopCallback implements KeyboardVisibilityListener {

    final CommunicatorActivity activity;

    ScrollToTopCallback(CommunicatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVisibilityChanged() {
        if (this.activity.instantScroll) {
            this.activity.messageList.scrollToPosition(0);
        } else {
            this.activity.messageList.smoothScrollToPosition(0);
        }
        CommunicatorActivity.afterScrollTop(this.activity);
    }
}
