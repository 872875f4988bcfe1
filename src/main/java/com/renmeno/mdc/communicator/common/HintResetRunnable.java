/*
 * Last hint step: it closes the swipe layout, reaching the owner back through each earlier
 * runnable, and does not check hintRunning.
 */
package com.renmeno.mdc.communicator.common;

final class HintResetRunnable implements Runnable {
    final HintRightRunnable previous;

    HintResetRunnable(HintRightRunnable previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        // reset to normal state
        previous.previous.previous.owner.swipeLayout.close();
    }
}
