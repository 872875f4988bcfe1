/*
 * Second hint step: if the hint is still running, it closes the swipe layout and schedules
 * HintRightRunnable one second later; otherwise the chain ends here.
 */
package com.renmeno.mdc.communicator.common;

final class HintCloseRunnable implements Runnable {
    final HintStartRunnable previous;

    HintCloseRunnable(HintStartRunnable previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        if (previous.owner.hintRunning) {
            previous.owner.swipeLayout.close();
            previous.owner.swipeLayout.postDelayed(new HintRightRunnable(this), 1000);
        }
    }
}
