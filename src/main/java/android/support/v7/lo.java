package android.support.v7;

import android.view.View;

/** The view a tutorial overlay (lh) points at. */
public final class lo {
	final View view;

	public lo(View view) {
		this.view = view;
	}
}
