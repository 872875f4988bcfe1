package android.support.v7;

import android.view.View;

/** The view a tutorial overlay (TutorialBuilder) points at. */
public final class TutorialTarget {
	final View view;

	public TutorialTarget(View view) {
		this.view = view;
	}
}
