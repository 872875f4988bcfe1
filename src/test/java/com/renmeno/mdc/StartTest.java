/*
 * Starts the app through StartApp and checks the main screen and the broadcasts it handles. The
 * launcher's splash finishes and opens MDActivity, whose buttons carry the shared strings, start
 * the list screen and open dialogs. Receivers registered by the screens are checked for an export
 * flag when the target SDK needs one. The main message broadcast reopens a prompted screen or ends
 * it while waking a thread waiting on ScanState. The hasText helpers search a dialog's view tree
 * depth first for an exact text.
 */
package com.renmeno.mdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.LanguageStrings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renmeno.android.lib.common.ScanState;
import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherStartsServiceAndOpensMainScreenWithItsButtons() throws Exception
	{
		Activity splash = StartApp.launch();
		Activity main = StartApp.openNext(splash);

		assertEquals("com.renmeno.mdc.MDActivity", main.getClass().getName());
		// The splash finishes once it has opened the main screen, and the service it started has a
		// controller by then.
		assertTrue(splash.isFinishing());
		assertNotNull(MDService.getInstance().getController());
		LanguageStrings strings = LanguageStrings.getInstance();
		assertLabel(main, R.id.statusWhiteButton, strings.requiredStatus);
		assertLabel(main, R.id.statusBlackButton, strings.blacklistStatus);
		assertLabel(main, R.id.statusRecommendedButton, strings.enterpriseStore);
		assertLabel(main, R.id.historyButton, strings.history);
		assertLabel(main, R.id.webBrowserButton, strings.webBrowser);
		assertLabel(main, R.id.secureContainerButton, strings.secureContainer);
		assertLabel(main, R.id.messagingButton, strings.communicator);
		assertLabel(main, R.id.antiVirusButton, strings.antiVirus);

		// A list button opens the list screen with its type; the status icon opens the status list.
		main.findViewById(R.id.statusBlackButton).performClick();
		Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.renmeno.mdc.ListViewActivity", list.getComponent().getClassName());
		// The blacklist button passes a type extra of 4, and 0 is the default read when the extra
		// is missing.
		assertEquals(4, list.getIntExtra("type", 0));
		main.findViewById(R.id.statusImage).performClick();
		assertTrue(hasText(ShadowDialog.getLatestDialog(), strings.deviceStatus));

		// The menu's About shows the manifest's version.
		assertTrue(shadowOf(main).clickMenuItem(2));
		assertTrue(hasText(ShadowDialog.getLatestDialog(), main.getString(R.string.about) + " 1.0"));
	}

	@Test
	public void noReceiverRegistrationWouldThrowOnAndroid14() throws Exception
	{
		Activity main = StartApp.openNext(StartApp.launch());
		main.findViewById(R.id.webBrowserButton).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The browser screen is built too, so the receivers it registers are part of the check.
		Robolectric.buildActivity(StartApp.activityClass(browser), browser).setup();
		// Android 14 throws when an app that targets it registers a receiver without an export flag.
		boolean targets14 = main.getApplicationInfo().targetSdkVersion >= 34;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
		{
			// A registration without either export flag fails only when the target SDK is 34 or
			// higher. The receiver's class name is given as the failure message.
			assertFalse(w.broadcastReceiver.getClass().getName(),
					targets14 && (w.flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED)) == 0);
		}
	}

	@Test
	public void commandBroadcastReopensTheScreenWithItsPromptAndEndsIt() throws Exception
	{
		Activity main = StartApp.openNext(StartApp.launch());
		Application app = RuntimeEnvironment.getApplication();
		// The main screen's own intent with type 2 and a message rebuilds that screen with a
		// prompt showing the message.
		Intent command = new Intent(main.getIntent()).putExtra("type", 2).putExtra("msg", "Scan the new app?");
		Activity prompted = Robolectric.buildActivity(main.getClass(), command).setup().get();
		assertTrue(hasText(ShadowDialog.getLatestDialog(), "Scan the new app?"));

		// 1002 opens the screen again with the same command, so its prompt shows again.
		app.sendBroadcast(new Intent("com.renmeno.mydevice.main.message").putExtra("type", 1002));
		shadowOf(Looper.getMainLooper()).idle();
		// The type 1002 broadcast is expected to start the screen again with the same extras, so
		// its msg comes back unchanged.
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals("Scan the new app?", again.getStringExtra("msg"));

		// 1001 wakes whoever waits on the scan answer and closes the screen.
		ScanState state = ScanState.getInstance();
		Thread waiter = new Thread(() -> {
			synchronized (state)
			{
				try
				{
					// The waiter holds the ScanState monitor for up to 5 s. The loop below waits
					// until it is TIMED_WAITING, so the broadcast cannot notify before the wait
					// has begun.
					state.wait(5000);
				}
				catch (InterruptedException e)
				{
				}
			}
		});
		waiter.start();
		while (waiter.getState() != Thread.State.TIMED_WAITING)
		{
			Thread.sleep(10);
		}
		app.sendBroadcast(new Intent("com.renmeno.mydevice.main.message").putExtra("type", 1001));
		shadowOf(Looper.getMainLooper()).idle();
		// join waits only 2 s, less than the 5 s timeout, so the thread is TERMINATED only if the
		// type 1001 broadcast notified it.
		waiter.join(2000);
		assertTrue(waiter.getState() == Thread.State.TERMINATED);
		assertTrue(prompted.isFinishing());
	}

	private static void assertLabel(Activity activity, int id, String label)
	{
		Button button = (Button) activity.findViewById(id);
		assertEquals(label, button.getText().toString());
		// A label alone is not enough; the button must also be VISIBLE.
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	private static boolean hasText(Dialog dialog, String text)
	{
		// A null or closed dialog counts as not holding the text.
		return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
	}

	private static boolean hasText(View view, String text)
	{
		// Only the whole text matches; a partial match or different case returns false.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
		{
			return true;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				if (hasText(((ViewGroup) view).getChildAt(i), text))
				{
					return true;
				}
			}
		}
		return false;
	}
}
