package com.seldenix.vinscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorServer;

/**
 * The README's start: runs the app under Robolectric (its host) with the server stand-ins, from
 * the manifest's launcher activity, and prints the screen it reaches and the texts it shows.
 * Not part of the test run (surefire leaves it out); run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		VendorServer vendor = VendorServer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity splash = AppTestSupport.start(SplashScreen.class, launcher).get();
			AppTestSupport.waitFor(() -> splash.isFinishing());
			Intent next = AppTestSupport.nextStarted(splash);
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity reached = Robolectric.buildActivity(screen, next).setup().get();
			AppTestSupport.waitFor(() -> true);
			System.out.println("Reached screen: " + screen.getSimpleName());
			printTexts(reached.getWindow().getDecorView());
		} finally {
			vendor.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
