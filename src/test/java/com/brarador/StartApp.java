/*
 * Launches the app through its launcher intent, lets the splash screen run for two simulated
 * seconds, then opens the activity that the splash started and saves a PNG of each window. The
 * open helper turns an intent into a fully set-up activity of the class the intent names. The
 * screenshot helper idles the main looper before drawing, so pending layout and posted work finish
 * first.
 */
package com.brarador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher would, on a 720 x 1280 portrait screen, and writes
 * target/splash.png and target/home.png. Not one of the tests: run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brarador");
		Activity splash = open(launch);
		// Advancing the main looper runs the splash screen's delayed messages, so its next
		// activity gets started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screenshot(splash, "target/splash.png");

		// Robolectric only records started intents, so the next activity is built here by hand.
		Activity home = open(shadowOf(splash).getNextStartedActivity());
		screenshot(home, "target/home.png");
		System.out.println("Started " + splash.getLocalClassName() + ", then " + home.getLocalClassName()
				+ ": target/splash.png, target/home.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		// The decor view's size comes from the qualifiers after layout, and a zero width or height
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
