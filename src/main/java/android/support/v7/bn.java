package android.support.v7;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's dialog, a plain AlertDialog with a title, a message, two input fields, a wait spinner
 * and up to three buttons.
 * new bn(context) is the input form: both fields and the buttons g (ok) and h (cancel) are shown,
 * the buttons do only what the caller sets, and the caller shows it with a().
 * The static a/b factories make a message dialog and show it at once: the input fields are hidden,
 * a button is shown when it has a label or an icon (-1 is none), and a click runs the listener, if
 * any, then closes the dialog.
 */
public final class bn
{
	/** The dialog itself. */
	public final AlertDialog a;
	/** Title. */
	public final TextView b;
	/** Message. */
	public final TextView c;
	/** First input field; a password field until the caller sets another input type. */
	public final EditText d;
	/** Second input field, a password field. */
	public final EditText e;
	/** First button. */
	public final Button g;
	/** Second button. */
	public final Button h;
	private final Button third;
	private final ProgressBar spinner;

	public bn(Context context)
	{
		int pad = (int)(16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		b = new TextView(context);
		b.setTextSize(20);
		layout.addView(b);
		c = new TextView(context);
		c.setPadding(0, pad / 2, 0, pad / 2);
		layout.addView(c);
		d = new EditText(context);
		d.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(d);
		e = new EditText(context);
		e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(e);
		spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		spinner.setVisibility(View.GONE);
		layout.addView(spinner);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		g = new Button(context);
		g.setText(LanguageStrings.getInstance().ok);
		buttons.addView(g);
		h = new Button(context);
		h.setText(LanguageStrings.getInstance().cancel);
		buttons.addView(h);
		third = new Button(context);
		third.setVisibility(View.GONE);
		buttons.addView(third);
		layout.addView(buttons);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		a = new AlertDialog.Builder(context).setView(scroll).create();
	}

	/** Message dialog with an ok button. */
	public static bn a(Context context, String title, String message)
	{
		return a(context, title, message, LanguageStrings.getInstance().ok, null, null, null);
	}

	public static bn a(Context context, String title, String message, String text1, View.OnClickListener listener1,
			String text2, View.OnClickListener listener2)
	{
		return a(context, title, message, text1, -1, listener1, text2, -1, listener2, null, null, false);
	}

	public static bn a(Context context, String title, String message, String text1, View.OnClickListener listener1,
			String text2, View.OnClickListener listener2, String text3, View.OnClickListener listener3)
	{
		return a(context, title, message, text1, -1, listener1, text2, -1, listener2, text3, listener3, false);
	}

	/** As the seven-argument a, shown as a system alert for callers without an activity (services, receivers). */
	public static bn b(Context context, String title, String message, String text1, View.OnClickListener listener1,
			String text2, View.OnClickListener listener2)
	{
		return a(context, title, message, text1, -1, listener1, text2, -1, listener2, null, null, true);
	}

	/**
	 * Makes and shows a message dialog. A null title or message hides its line; icon1 and icon2 are
	 * drawables shown on the first two buttons. systemAlert shows it above other apps.
	 */
	public static bn a(Context context, String title, String message, String text1, int icon1,
			View.OnClickListener listener1, String text2, int icon2, View.OnClickListener listener2, String text3,
			View.OnClickListener listener3, boolean systemAlert)
	{
		bn dialog = new bn(context);
		setText(dialog.b, title);
		setText(dialog.c, message);
		dialog.d.setVisibility(View.GONE);
		dialog.e.setVisibility(View.GONE);
		dialog.setButton(dialog.g, text1, icon1, listener1);
		dialog.setButton(dialog.h, text2, icon2, listener2);
		dialog.setButton(dialog.third, text3, -1, listener3);
		if (systemAlert)
			dialog.a.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.a();
		return dialog;
	}

	private static void setText(TextView view, String text)
	{
		if (text == null)
			view.setVisibility(View.GONE);
		else
			view.setText(text);
	}

	private void setButton(Button button, String text, int icon, View.OnClickListener listener)
	{
		if (text == null && icon == -1)
		{
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		if (icon != -1)
			button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		button.setOnClickListener(new ButtonClick(this, listener));
	}

	/** Shows the dialog. */
	public final void a()
	{
		a.show();
	}

	/** true lets back and a touch outside the dialog cancel it; false keeps it up. */
	public final void a(boolean cancelable)
	{
		a.setCancelable(cancelable);
		a.setCanceledOnTouchOutside(cancelable);
	}

	/** Wait mode: shows the spinner, and back no longer cancels the dialog (a(true) allows it again). */
	public final void b()
	{
		spinner.setVisibility(View.VISIBLE);
		a.setCancelable(false);
	}

	/** Keeps the screen on while the dialog is up (a countdown the user should see to its end). */
	public final void c()
	{
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** A factory button: runs the caller's listener, if any, then closes the dialog. */
	private static final class ButtonClick implements View.OnClickListener
	{
		final bn dialog;
		final View.OnClickListener listener;

		ButtonClick(bn dialog, View.OnClickListener listener)
		{
			this.dialog = dialog;
			this.listener = listener;
		}

		public final void onClick(View view)
		{
			if (listener != null)
				listener.onClick(view);
			dialog.a.dismiss();
		}
	}
}
