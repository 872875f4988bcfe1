package com.renmeno.mdc.communicator.common;

/**
 * Mirror of PhoneSwipeListener for the messaging edge. Each update clears the phone flag, so the
 * two are never both set by swiping.
 */
final class MessagingSwipeListener implements com.daimajia.swipe.i {
    final ContactViewHolder owner;

    MessagingSwipeListener(ContactViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void a(float value) {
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
