/*
 * Reveal listener for the left edge. It sets phoneSwiped only when at least 85% is revealed (0.9
 * sets it, 0.5 clears it) and clears messagingSwiped so only one action can fire. It also sets
 * suppressClick to swallow the click that ends the swipe.
 */
package com.renmeno.mdc.communicator.common;

final class PhoneSwipeListener implements com.daimajia.swipe.SwipeLayout.OnRevealListener {
    final ContactViewHolder owner;

    PhoneSwipeListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onReveal(android.view.View child, com.daimajia.swipe.SwipeLayout.DragEdge edge, float value, int distance) {
        if (value >= .85) {
            owner.phoneSwiped = true;
        } else {
            owner.phoneSwiped = false;
        }

        // set opposite flag false
        owner.messagingSwiped = false;

        // lock onclick event
        owner.suppressClick = true;
    }
}
