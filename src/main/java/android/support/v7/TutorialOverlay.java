/*
 * Builds the overlay's views from the settings a TutorialBuilder collected and adds them to the
 * activity's content view; show must run before b can remove anything. A full-screen translucent
 * layer holds a vertical box with title, text and button, placed just below the target row when
 * one is given.
 */
package android.support.v7;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A tutorial overlay on screen: a dimmed layer with a title, a text and a button under its target row. b() hides it. */
public final class TutorialOverlay {
	private final TutorialBuilder builder;
	private FrameLayout layer;

	TutorialOverlay(TutorialBuilder builder) {
		this.builder = builder;
	}

	void show() {
		final ViewGroup root = (ViewGroup) builder.activity.getWindow().getDecorView().findViewById(android.R.id.content);
		layer = new FrameLayout(builder.activity);
		layer.setBackgroundColor(0xB0000000);
		// A clickable layer consumes touches so nothing below reacts; when not blocking, touches
		// on the dimmed area pass through.
		layer.setClickable(builder.blocking);
		LinearLayout box = new LinearLayout(builder.activity);
		box.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * builder.activity.getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(builder.activity);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20f);
		title.setText(builder.title);
		TextView text = new TextView(builder.activity);
		text.setTextColor(Color.WHITE);
		text.setText(builder.text);
		Button button = new Button(builder.activity);
		button.setText(builder.button);
		button.setOnClickListener(builder.listener);
		box.addView(title);
		box.addView(text);
		box.addView(button);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		if (builder.target != null && builder.target.view != null) {
			int[] at = new int[2];
			builder.target.view.getLocationInWindow(at);
			// The target's y in the window plus its height, so the box starts right under the row;
			// e.g. a row at y 300 that is 80 high gives a top margin of 380.
			params.topMargin = at[1] + builder.target.view.getHeight();
		}
		layer.addView(box, params);
		root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Whether it is on screen. */
	public boolean a() {
		return layer != null && layer.getParent() != null;
	}

	public void b() {
		if (a())
			((ViewGroup) layer.getParent()).removeView(layer);
	}
}
