package com.seldenix.vinscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.navigations.AesInstallApi;
import com.seldenix.vinscanner.utils.Encryption;
import com.seldenix.vinscanner.utils.Globals;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: run the main looper until a background task has reported. */
final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity the given one started, or null. */
	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Clears what the app keeps in Globals between runs and creates the default groups. */
	static void resetGlobals(Context context) {
		Globals.token = null;
		Globals.tokenResponse = null;
		Globals.lastErrMsg = "";
		Globals.codUrl = null;
		Globals.aesResponse = null;
		Globals.statesList = null;
		Globals.defaultState = null;
		Globals.VINValue = null;
		Globals.year = null;
		Globals.make = null;
		Globals.model = null;
		Globals.engine = null;
		Globals.isDebugOn = false;
		DbWrapper.addDefaultGroups(context);
	}

	/** Stores what LoginScreen stores after signing in with the PIN (the install stand-in must run). */
	static void signedIn(Context context, String pin) throws Exception {
		DbWrapper db = new DbWrapper();
		db.addSharedPref(context, "AESINSTALLRESPONSE", AesInstallApi.getResponse(pin, context).toJson());
		db.addSharedPref(context, "PIN", Encryption.encrypt(pin));
	}

	/** Starts HomeScreen and waits until its start (token, refresh, version check) has ended. */
	static HomeScreen startHome(Context context) throws Exception {
		HomeScreen home = start(HomeScreen.class, null).get();
		waitFor(() -> AesInstallApi.checkIfCalledToday(context) || latestAlert() != null);
		return home;
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Waits for an alert (not a progress dialog) to show and returns it. */
	static AlertDialog waitForAlert() throws Exception {
		waitFor(() -> latestAlert() != null);
		return latestAlert();
	}

	static AlertDialog latestAlert() {
		AlertDialog latest = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				latest = (AlertDialog) dialog;
			}
		}
		return latest;
	}
}
