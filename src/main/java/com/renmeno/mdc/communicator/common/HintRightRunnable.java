/*
 * Third hint step: if the hint is still running, it opens the right messaging side and schedules
 * HintResetRunnable one second later to close it.
 */
package com.renmeno.mdc.communicator.common;

final class HintRightRunnable implements Runnable {
    final HintCloseRunnable previous;

    HintRightRunnable(HintCloseRunnable previous) {
        this.previous = previous;
    }

    @Override
    public final void run() {
        if (previous.previous.owner.hintRunning) {
            previous.previous.owner.swipeLayout.open(com.daimajia.swipe.SwipeLayout.DragEdge.Right);
            previous.previous.owner.swipeLayout.postDelayed(new HintResetRunnable(this), 1000);
        }
    }
}
