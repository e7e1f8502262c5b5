/*
 * Drives the login screen under Robolectric against a local HTTP vendor server, typing a PIN and
 * pressing go, then checks which screen follows and what was stored. A correct PIN must reach
 * HomeScreen, keep the PIN encrypted in preferences and keep an install answer containing P1001
 * both in preferences and in a file. A wrong PIN must show an alert and store nothing. Cancelling
 * the progress dialog must leave neither a next screen nor a PIN.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Encryption;
import com.seldenix.vinscanner.utils.FileUtils;
import com.seldenix.vinscanner.utils.Globals;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server on a free port;
	 * start also points the app's install URLs at it.
	 */
	private VendorServer vendor;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetGlobals(context);
		vendor = VendorServer.start();
	}

	@After
	public void tearDown() {
		vendor.stop();
	}

	/**
	 * Returns as soon as the click is made, so callers must wait for the sign-in's asynchronous
	 * outcome themselves.
	 */
	private LoginScreen signIn(String pin) {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		((EditText) login.findViewById(R.id.et_pin)).setText(pin);
		login.findViewById(R.id.btn_go).performClick();
		return login;
	}

	@Test
	public void rightPinStoresEncryptedPinAndOpensHome() throws Exception {
		final LoginScreen login = signIn("1234");
		// The next started intent is only meaningful once the login screen has finished after
		// signing in.
		AppTestSupport.waitFor(() -> login.isFinishing());
		Intent next = AppTestSupport.nextStarted(login);
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		DbWrapper db = new DbWrapper();
		assertEquals("1234", Encryption.decrypt(db.getSharedPrefValue(context, "PIN")));
		assertTrue(db.getSharedPrefValue(context, "AESINSTALLRESPONSE").contains("P1001"));
		assertTrue(FileUtils.readAFileAsString("MPFPVINSCANNER", context).contains("P1001"));
	}

	@Test
	public void wrongPinShowsInvalidPasscode() throws Exception {
		final LoginScreen login = signIn("9999");
		assertEquals("Invalid Passcode", AppTestSupport.message(AppTestSupport.waitForAlert()));
		assertEquals(null, AppTestSupport.nextStarted(login));
		// An empty string is what a missing preference reads as, so no PIN was kept.
		assertEquals("", new DbWrapper().getSharedPrefValue(context, "PIN"));
	}

	@Test
	public void cancelInTheProgressDialogStopsTheSignIn() throws Exception {
		LoginScreen login = signIn("1234");
		// The newest dialog is the progress dialog shown during sign-in; its positive button
		// cancels it.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		progress.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> login.isFinishing());
		// The sign-in task may still be storing the answer: wait until it has ended and its
		// onCancelled has run (AsyncTask's serial executor runs the next task after it).
		AtomicBoolean ended = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ended.set(true));
		AppTestSupport.waitFor(ended::get);
		// Runs whatever the ended task posted to the main thread before the assertions below read
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, AppTestSupport.nextStarted(login));
		assertEquals("", new DbWrapper().getSharedPrefValue(context, "PIN"));
	}
}
