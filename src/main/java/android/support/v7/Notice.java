package android.support.v7;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A transient notice shown over the top of an activity's screen (e.g. a blocked message in another
 * conversation). It goes away when tapped, when the next notice replaces it, or after its duration.
 */
public final class Notice {
	private static TextView current;

	private Notice() {
	}

	public static void show(Activity activity, String text, NoticeDuration duration) {
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if (current != null && current.getParent() != null)
			((ViewGroup) current.getParent()).removeView(current);
		final TextView notice = new TextView(activity);
		notice.setText(text);
		notice.setTextColor(Color.WHITE);
		notice.setBackgroundColor(0xE0303030);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		notice.setPadding(pad, pad, pad, pad);
		notice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				root.removeView(notice);
			}
		});
		root.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		current = notice;
		if (duration.millis > 0)
			notice.postDelayed(new Runnable() {
				public void run() {
					root.removeView(notice);
				}
			}, duration.millis);
	}

	/** The notice on screen now, or null. */
	public static TextView current() {
		return current != null && current.getParent() != null ? current : null;
	}
}
