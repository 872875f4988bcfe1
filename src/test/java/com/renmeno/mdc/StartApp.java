package com.renmeno.mdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does: the manifest's launcher intent opens the splash screen, the
 * service it starts is created, and the screen the splash opens follows. Writes
 * target/start-splash.png and target/start-main.png.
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
			if (MDService.getInstance() != null && intent.getComponent().getClassName().equals(MDService.class.getName()))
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

	static void shot(Activity activity, String file) throws Exception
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
	}
}
