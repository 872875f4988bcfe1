/*
 * First hint step, posted by startHint after 500 ms: if the hint is still running, it opens the
 * left phone side and schedules HintCloseRunnable one second later.
 */
package com.renmeno.mdc.communicator.common;

final class HintStartRunnable implements Runnable {
    final ContactViewHolder owner;

    HintStartRunnable(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.hintRunning) {
            owner.swipeLayout.open(com.daimajia.swipe.SwipeLayout.DragEdge.Left);

            owner.swipeLayout.postDelayed(new HintCloseRunnable(this), 1000);
        }
    }
}
