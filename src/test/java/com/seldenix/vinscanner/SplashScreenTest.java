/*
 * Launches SplashScreen with the launcher intent the package manager resolves and checks where it
 * hands off. With no stored PIN it must open TermsOfUseNew and create the favorites and transients
 * groups; with an encrypted PIN stored it must open HomeScreen.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.datacache.GroupDbHandler;
import com.seldenix.vinscanner.utils.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Waits for the splash to finish, since the next intent is started before that, and returns
	 * it.
	 */
	private Intent launch() throws Exception {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final Activity splash = AppTestSupport.start(SplashScreen.class, launcher).get();
		AppTestSupport.waitFor(() -> splash.isFinishing());
		return AppTestSupport.nextStarted(splash);
	}

	@Test
	public void withoutPinRoutesToTermsAndCreatesGroups() throws Exception {
		Intent next = launch();
		assertEquals(TermsOfUseNew.class.getName(), next.getComponent().getClassName());
		GroupDbHandler groups = new GroupDbHandler(context);
		// A positive result from exists is taken as the group being present.
		assertTrue(groups.exists(DbWrapper.GROUP_FAVORITES) > 0);
		assertTrue(groups.exists(DbWrapper.GROUP_TRANSIENTS) > 0);
	}

	@Test
	public void withStoredPinRoutesToHome() throws Exception {
		// Prepares what an earlier run leaves: the default groups and an encrypted PIN.
		DbWrapper.addDefaultGroups(context);
		new DbWrapper().addSharedPref(context, "PIN", Encryption.encrypt("1234"));
		assertEquals(HomeScreen.class.getName(), launch().getComponent().getClassName());
	}
}
