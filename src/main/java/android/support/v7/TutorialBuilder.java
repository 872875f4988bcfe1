package android.support.v7;

import android.app.Activity;
import android.view.View;

/**
 * Builds a one-time tutorial overlay: a(target) the row it explains, a(title), b(text), c(button
 * text), a(listener) what the button does, b() keeps touches from reaching the screen below, and
 * a() shows it (TutorialOverlay).
 */
public final class TutorialBuilder {
	final Activity activity;
	TutorialTarget target;
	String title;
	String text;
	String button;
	View.OnClickListener listener;
	boolean blocking;

	public TutorialBuilder(Activity activity) {
		this.activity = activity;
	}

	public TutorialBuilder a(TutorialTarget target) {
		this.target = target;
		return this;
	}

	public TutorialBuilder a(String title) {
		this.title = title;
		return this;
	}

	public TutorialBuilder b(String text) {
		this.text = text;
		return this;
	}

	public TutorialBuilder c(String button) {
		this.button = button;
		return this;
	}

	public TutorialBuilder a(View.OnClickListener listener) {
		this.listener = listener;
		return this;
	}

	public TutorialBuilder b() {
		blocking = true;
		return this;
	}

	public TutorialOverlay a() {
		TutorialOverlay overlay = new TutorialOverlay(this);
		overlay.show();
		return overlay;
	}
}
