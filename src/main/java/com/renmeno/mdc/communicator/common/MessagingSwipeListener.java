/*
 * Reveal listener for the right edge. It sets messagingSwiped only when at least 85% is revealed
 * (0.9 sets it, 0.5 clears it) and clears phoneSwiped so only one action can fire. It also sets
 * suppressClick to swallow the click that ends the swipe.
 */
package com.renmeno.mdc.communicator.common;

final class MessagingSwipeListener implements com.daimajia.swipe.SwipeLayout.OnRevealListener {
    final ContactViewHolder owner;

    MessagingSwipeListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onReveal(android.view.View child, com.daimajia.swipe.SwipeLayout.DragEdge edge, float value, int distance) {
        if (value >= .85) {
            owner.messagingSwiped = true;
        } else {
            owner.messagingSwiped = false;
        }

        // set opposite flag false
        owner.phoneSwiped = false;

        // lock onclick event
        owner.suppressClick = true;
    }
}
