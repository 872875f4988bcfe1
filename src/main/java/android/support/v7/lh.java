package android.support.v7;

import android.app.Activity;
import android.view.View;

/**
 * Builds a one-time tutorial overlay: a(target) the row it explains, a(title), b(text), c(button
 * text), a(listener) what the button does, b() keeps touches from reaching the screen below, and
 * a() shows it (lc).
 */
public final class lh {
	final Activity activity;
	lo target;
	String title;
	String text;
	String button;
	View.OnClickListener listener;
	boolean blocking;

	public lh(Activity activity) {
		this.activity = activity;
	}

	public lh a(lo target) {
		this.target = target;
		return this;
	}

	public lh a(String title) {
		this.title = title;
		return this;
	}

	public lh b(String text) {
		this.text = text;
		return this;
	}

	public lh c(String button) {
		this.button = button;
		return this;
	}

	public lh a(View.OnClickListener listener) {
		this.listener = listener;
		return this;
	}

	public lh b() {
		blocking = true;
		return this;
	}

	public lc a() {
		lc overlay = new lc(this);
		overlay.show();
		return overlay;
	}
}
