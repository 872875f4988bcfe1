/*
 * Dismiss handler wired in by TutorialRunnable: it stops the row's swipe hint demo, then calls b()
 * on the favorits.tutorialView that TutorialRunnable stored.
 */
package com.renmeno.mdc.communicator;

import android.view.View;

final class TutorialDismissListener implements View.OnClickListener {
    final TutorialRunnable runnable;
    
    TutorialDismissListener(TutorialRunnable runnable) {
        this.runnable = runnable;
    }
    
    @Override
    public final void onClick(View view) {
        runnable.viewHolder.stopHint();
        runnable.adapter.favorits.tutorialView.b();
    }
}
