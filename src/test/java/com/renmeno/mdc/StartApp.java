package com.renmeno.mdc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app the way Android does: the manifest's launcher intent opens the splash screen, the
 * service it starts is created, and the screen the splash opens follows. Writes
 * target/start-splash.png and target/start-main.png (and target/title-*.png of the screens whose
 * titles it checks).
 *
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Activity splash = launch();
		shot(splash, "target/start-splash.png");
		Activity main = openNext(splash);
		shot(main, "target/start-main.png");
	}

	/** Each screen that clears its action bar shows a title that stands out from the ground behind it. */
	@Test
	public void titlesStandOutFromTheirBars() throws Exception
	{
		Activity main = openNext(launch());
		for (int button : new int[] { R.id.antiVirusButton, R.id.secureContainerButton, R.id.statusBlackButton })
		{
			main.findViewById(button).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTitleStandsOut((AppCompatActivity) Robolectric.buildActivity(activityClass(next), next).setup().get());
		}
		// a screen that keeps the theme's bar: the container's file viewer (not resumed, so it reads no file)
		Intent file = new Intent(main, SecureFileView.class).putExtra("BROADCAST_NAME", "welcome.txt");
		assertTitleStandsOut(Robolectric.buildActivity(SecureFileView.class, file).create().start().visible().get());
		SecureContainerActivity.activities.clear();
	}

	static void assertTitleStandsOut(AppCompatActivity screen) throws Exception
	{
		Bitmap bitmap = shot(screen, "target/title-" + screen.getClass().getSimpleName() + ".png");
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getSupportActionBar().getTitle(), View.FIND_VIEWS_WITH_TEXT);
		TextView title = (TextView) found.get(0);
		int[] at = new int[2];
		title.getLocationInWindow(at);
		int ground = bitmap.getPixel(at[0] + title.getWidth() + 8, at[1] + title.getHeight() / 2);
		assertTrue(screen.getClass().getName(), Math.abs(light(title.getCurrentTextColor()) - light(ground)) > 100);
	}

	static int light(int color)
	{
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	/** The launcher intent's activity, created, started and resumed; the test is skipped while it is not in the build. */
	public static Activity launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(activityClass(launch), launch).setup().get();
	}

	/**
	 * Creates the services the screens asked for (as Android would), then waits for the screen the
	 * given one opens and brings that one up.
	 */
	public static Activity openNext(Activity from) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; )
		{
			startServices();
			next = shadowOf(app).getNextStartedActivity();
			if (next == null)
			{
				Thread.sleep(50);
			}
		}
		if (next == null)
		{
			throw new AssertionError("no screen opened after " + from.getClass().getName());
		}
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
		startServices();
		settle();
		return activity;
	}

	/** Lets work the screen started in the background (such as a sync) end and report on the main thread. */
	static void settle() throws InterruptedException
	{
		for (int i = 0; i < 10; i++)
		{
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Creates and starts each service that was asked for and is not running yet. */
	static void startServices() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
		{
			if (intent.getComponent() == null)
			{
				continue; // another app's service (a vendor companion), bound by the test host
			}
			// a service left from an earlier test of the class runs in that test's app: this test's is made anew
			if (MDService.getInstance() != null && MDService.getInstance().getApplication() == app
					&& intent.getComponent().getClassName().equals(MDService.class.getName()))
			{
				continue;
			}
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	static Class<? extends Activity> activityClass(Intent intent)
	{
		try
		{
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError("screen not in the build", e);
		}
	}

	static Bitmap shot(Activity activity, String file) throws Exception
	{
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}
}
