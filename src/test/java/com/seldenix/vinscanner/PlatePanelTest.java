/*
 * Exercises the licence-plate panel of HomeScreen with no VendorServer running and a token preset
 * in setUp. The tests cover the state field and its filtered list of bundled states, and the
 * mark-as-default checkbox backed by the DEF_STATE preference. They also cover validation on
 * submit, seeding the state from a stored AESINSTALLRESPONSE, the back key, and the about dialog.
 * openPanel gives each test a new HomeScreen with the panel shown, and states() reads back the
 * filter list.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.vinscanner.data.AesInstallResponse;
import com.seldenix.vinscanner.data.BusinessInformation;
import com.seldenix.vinscanner.data.NavigationItem;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatePanelTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final DbWrapper db = new DbWrapper();

	@Before
	public void setUp() {
		AppTestSupport.resetGlobals(context);
		Globals.token = "offline";
	}

	/**
	 * The panel is closed on start; the licence button opens it, and the wait makes sure it is
	 * visible before any field is used.
	 */
	private HomeScreen openPanel() throws Exception {
		HomeScreen home = AppTestSupport.start(HomeScreen.class, null).get();
		home.findViewById(R.id.btn_license).performClick();
		AppTestSupport.waitFor(() -> home.findViewById(R.id.layout_license).getVisibility() == View.VISIBLE);
		return home;
	}

	/**
	 * Reads the values of the NavigationItems in the state list's adapter, in display order.
	 */
	private static ArrayList<String> states(HomeScreen home) {
		ListView list = home.findViewById(R.id.lv_states);
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			values.add(((NavigationItem) list.getAdapter().getItem(i)).getValue());
		}
		return values;
	}

	@Test
	public void typingFiltersTheBundledStatesAndSelects() throws Exception {
		HomeScreen home = openPanel();
		EditText state = home.findViewById(R.id.et_state);
		assertEquals("", state.getText().toString());
		// Typing "c" lists only CA, CO and CT.
		state.setText("c");
		assertEquals(Arrays.asList("CA", "CO", "CT"), states(home));
		ListView list = home.findViewById(R.id.lv_states);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Clicking position 1 picks CO, fills it in and hides the list.
		shadowOf(list).performItemClick(1);
		assertEquals("CO", state.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		state.setText("");
		// Typing the exact code "tx" in lower case gives "TX" without a list click. The list stays
		// hidden and the mark-as-default row shows.
		state.setText("tx");
		assertEquals("TX", state.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_mark_def).getVisibility());
	}

	@Test
	public void markAsDefaultStoresTheSelectedStateAndFillsItInNextTime() throws Exception {
		HomeScreen home = openPanel();
		((EditText) home.findViewById(R.id.et_state)).setText("TX");
		CheckBox mark = home.findViewById(R.id.cb_mark_as_def);
		// Checking the box with TX selected stores the state as JSON in DEF_STATE and confirms
		// with def_state_updated.
		mark.setChecked(true);
		AlertDialog alert = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.def_state_updated), AppTestSupport.message(alert));
		assertTrue(db.getSharedPrefValue(context, "DEF_STATE").contains("\"value\":\"TX\""));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		home.findViewById(R.id.iv_close_license).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.layout_license).getVisibility());

		home.findViewById(R.id.btn_license).performClick();
		AppTestSupport.waitFor(() -> home.findViewById(R.id.layout_license).getVisibility() == View.VISIBLE);
		assertEquals("TX", ((EditText) home.findViewById(R.id.et_state)).getText().toString());
		// Reopening the panel fills in the stored TX, but the checkbox comes back unchecked.
		assertFalse(mark.isChecked());
	}

	@Test
	public void markAsDefaultWithoutAStateAsksForOneAndClearsTheBox() throws Exception {
		HomeScreen home = openPanel();
		CheckBox mark = home.findViewById(R.id.cb_mark_as_def);
		// Checked with no state selected, the box raises select_state_to_mark, is cleared again
		// once OK is pressed and stores nothing.
		mark.setChecked(true);
		AlertDialog alert = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.select_state_to_mark), AppTestSupport.message(alert));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> !mark.isChecked());
		assertEquals("", db.getSharedPrefValue(context, "DEF_STATE"));
	}

	@Test
	public void submitNamesWhatIsMissing() throws Exception {
		HomeScreen home = openPanel();
		EditText plate = home.findViewById(R.id.et_plate);
		EditText state = home.findViewById(R.id.et_state);
		// Expected messages by pass. Pass 0 has both fields empty and gets state_and_lice_error.
		// Pass 1 has only a plate and gets state_error. Pass 2 has only the state CA, sent with
		// the Done key, and gets license_error.
		int[] expected = { R.string.state_and_lice_error, R.string.state_error, R.string.license_error };
		for (int i = 0; i < 3; i++) {
			plate.setText(i == 1 ? "7ABC123" : "");
			state.setText(i == 2 ? "CA" : "");
			if (i == 2) {
				// The plate's Done key runs the same check as Submit.
				plate.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
			} else {
				home.findViewById(R.id.btn_submit).performClick();
			}
			AlertDialog alert = AppTestSupport.waitForAlert();
			assertEquals(context.getString(expected[i]), AppTestSupport.message(alert));
			alert.dismiss();
		}
		// CA was selected; edited to other text, it no longer counts.
		plate.setText("7ABC123");
		// Typing "C" over a selected state no longer counts as a selection, so submit reports
		// state_error even though a plate is given.
		state.setText("C");
		home.findViewById(R.id.btn_submit).performClick();
		assertEquals(context.getString(R.string.state_error), AppTestSupport.message(AppTestSupport.waitForAlert()));
	}

	@Test
	public void serverStateSeedsTheDefaultOnlyWhenNoneIsStored() throws Exception {
		BusinessInformation business = new BusinessInformation();
		business.countryId = "19";
		business.state = "NY";
		// Stores an install response whose business state is NY, before the screen starts and with
		// no default state saved.
		AesInstallResponse response = new AesInstallResponse(null, business, null);
		db.addSharedPref(context, "AESINSTALLRESPONSE", response.toJson());
		HomeScreen home = openPanel();
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_license_button).getVisibility());
		assertEquals("NY", ((EditText) home.findViewById(R.id.et_state)).getText().toString());

		// Once a default is stored, it wins over the server's NY when the panel opens again.
		db.addSharedPref(context, "DEF_STATE", "{\"navigationId\":5,\"serverItemId\":\"CA\",\"itemValue\":\"California\",\"value\":\"CA\"}");
		home = openPanel();
		assertEquals("CA", ((EditText) home.findViewById(R.id.et_state)).getText().toString());
	}

	@Test
	public void statesFilterIgnoresCase() {
		ArrayList<NavigationItem> all = new ArrayList<NavigationItem>();
		for (String value : new String[] { "NY", "NC", "ND", "CA" }) {
			all.add(new NavigationItem(0, value, value, value));
		}
		// Of NY, NC, ND and CA, "n" keeps the three N states and "x" keeps none. "nD" has ND
		// first, so mixed case matches too.
		assertEquals(3, Utils.filter(all, "n").size());
		assertEquals("ND", Utils.filter(all, "nD").get(0).getValue());
		assertEquals(0, Utils.filter(all, "x").size());
	}

	@Test
	public void backClosesThePanelThenAsksToExit() throws Exception {
		HomeScreen home = openPanel();
		// The first back closes the open panel. Only the second asks whether to exit.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, home.findViewById(R.id.layout_license).getVisibility());
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.confirm_to_exit), AppTestSupport.message(confirm));
		// The neutral button dismisses the exit prompt and leaves HomeScreen running.
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppTestSupport.waitFor(() -> !confirm.isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndBuildAndOpensTheTermsInReAttemptMode() throws Exception {
		HomeScreen home = AppTestSupport.start(HomeScreen.class, null).get();
		home.findViewById(R.id.iv_mpfp_logo).performLongClick();
		AlertDialog about = AppTestSupport.waitForAlert();
		assertEquals("Version: 1.1.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("Build: " + Globals.BUILD_NUMBER, ((TextView) about.findViewById(R.id.tv_build_number)).getText().toString());
		// The re-attempt link starts TermsOfUseNew with EULA_REATTEMPT set to true.
		about.findViewById(R.id.tv_reattempt).performClick();
		Intent terms = shadowOf(home).getNextStartedActivity();
		assertEquals(TermsOfUseNew.class.getName(), terms.getComponent().getClassName());
		assertTrue(terms.getBooleanExtra("EULA_REATTEMPT", false));
	}
}
