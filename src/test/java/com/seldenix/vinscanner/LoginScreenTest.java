/*
 * Checks two LoginScreen behaviours without any server. Pressing Go with no PIN shows the
 * blank-PIN alert. Ten taps on the logo open a debug popup, and choosing Yes and OK turns debug
 * logging on, stores "true" in the DEBUG_PREF preference and makes Utils.logD write under
 * Constants.LOG_TAG.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.RadioGroup;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppTestSupport.resetGlobals(context);
	}

	@Test
	public void blankPinShowsTheBlankPinMessage() throws Exception {
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		login.findViewById(R.id.btn_go).performClick();
		assertEquals(context.getString(R.string.blank_pin_msg), AppTestSupport.message(AppTestSupport.waitForAlert()));
	}

	@Test
	public void tenLogoTapsOpenTheDebugPopupAndYesTurnsDebugLoggingOn() throws Exception {
		// Logged before debug is on, so the empty log for the tag shows that logD writes nothing
		// then.
		Utils.logD("not logged while debug is off");
		assertTrue(ShadowLog.getLogsForTag(Constants.LOG_TAG).isEmpty());
		LoginScreen login = AppTestSupport.start(LoginScreen.class, null).get();
		// Nine taps must not open the popup; only the tenth does.
		for (int i = 0; i < 9; i++) {
			login.findViewById(R.id.iv_mpfp_logo).performClick();
		}
		assertEquals(null, AppTestSupport.latestAlert());
		login.findViewById(R.id.iv_mpfp_logo).performClick();
		AlertDialog popup = AppTestSupport.waitForAlert();
		RadioGroup choice = popup.findViewById(R.id.rg_debug);
		// The popup opens with No checked, so debug stays off unless Yes is chosen.
		assertEquals(R.id.rb_debug_no, choice.getCheckedRadioButtonId());
		choice.check(R.id.rb_debug_yes);
		// setButton2 puts OK on the negative button.
		popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitFor(() -> !popup.isShowing());
		assertTrue(Globals.isDebugOn);
		assertEquals("true", new DbWrapper().getSharedPrefValue(context, "DEBUG_PREF"));
		Utils.logD("debug line");
		// This line is the first entry for the tag, since the earlier logD call wrote nothing.
		assertEquals("debug line", ShadowLog.getLogsForTag(Constants.LOG_TAG).get(0).msg);
	}
}
