package com.cytavel.app;

import android.app.Activity;

import com.cytavel.app.activity.SplashActivity;
import com.cytavel.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app from its launcher activity with Robolectric as its host, follows each screen that it
 * opens, prints the screen's class and texts and writes a PNG of it under target/screens/. Run by the
 * README's start command; left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.newProcess();
		StubServer.start();
		// System property start.seconds, default 8.
		long seconds = Long.getLong("start.seconds", 8);
		Activity current = AppHost.launch(SplashActivity.class);
		int n = 0;
		show(current, n++);
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			Activity next = AppHost.run(500);
			// Shows only a newly started activity. The extra second lets its loading finish before
			// the capture.
			if (next != null && next != current) {
				current = next;
				AppHost.run(1000);
				show(current, n++);
			}
		}
	}

	private static void show(Activity activity, int n) throws Exception {
		System.out.println("=== " + activity.getClass().getName());
		System.out.println(AppHost.texts(activity));
		// The running number keeps the files in the order the screens opened.
		File png = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
		AppHost.screenshot(activity, png);
		System.out.println("(" + png.getPath() + ")");
	}
}
