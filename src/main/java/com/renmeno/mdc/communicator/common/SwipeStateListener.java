package com.renmeno.mdc.communicator.common;

import com.daimajia.swipe.SwipeLayout;

/**
 * Acts on the armed swipe flag. Both flags are reset in every callback so a stale swipe never
 * carries over.
 */
final class SwipeStateListener implements com.daimajia.swipe.n {
    final ContactViewHolder owner;

    SwipeStateListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void a() {
        // reset flags
        owner.phoneSwiped = false;
        owner.messagingSwiped = false;
    }

    /**
     * With neither flag set, false and false are still passed to the listener, and the layout
     * still closes.
     */
    @Override
    public final void a(SwipeLayout swipeLayout) {
        // detect flags and act
        owner.listener.startCallOrHistory(owner.phoneSwiped, owner.messagingSwiped);

        // close layout
        swipeLayout.g();

        // reset flags
        owner.phoneSwiped = false;
        owner.messagingSwiped = false;
    }

    @Override
    public final void b() {
        // reset flags
        owner.phoneSwiped = false;
        owner.messagingSwiped = false;
    }

}
