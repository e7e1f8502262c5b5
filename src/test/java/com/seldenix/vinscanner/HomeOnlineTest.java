/*
 * Drives HomeScreen and the screens it opens against a VendorServer that is started before each
 * test and stopped after it, with the user signed in under PIN 1234 first. Each test acts through
 * the screen's views: the VIN field and decode button, the plate panel, and a long press on the
 * logo. It then checks the next started activity's extras, the latest alert or toast, shared
 * preferences read back through DbWrapper, and what the server recorded, such as install calls and
 * saved catalog entries. The decode and lookUpPlate helpers carry the common paths.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class HomeOnlineTest {

	private static final String FORD_VIN = "1FTFW1ET9DFC10312";
	/**
	 * Expected ymme extra for FORD_VIN: year, make, model and engine joined by " : ". The Tesla
	 * answer in answersWithoutAnEngineShowOnlyWhatWasFound has only three parts.
	 */
	private static final String FORD_YMME = "2013 : Ford : F-150 SuperCrew : 3.5L V6 EcoBoost";
	/** The catalog has no engine on record for this vehicle (plate CA 8XYZ789). */
	private static final String TESLA_VIN = "5YJXCDE24KF123456";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Used both to seed vehicles and preferences before a screen starts and to read back what the
	 * screens stored.
	 */
	private final DbWrapper db = new DbWrapper();
	private VendorServer vendor;

	@Before
	public void setUp() throws Exception {
		// Globals are static and outlive a test, so they are reset before the server starts and
		// the sign-in is written.
		AppTestSupport.resetGlobals(context);
		vendor = VendorServer.start();
		// The sign-in is set up after the server is running, so each test starts as a signed-in
		// user.
		AppTestSupport.signedIn(context, "1234");
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp, so no test leaves it running for the next.
		vendor.stop();
	}

	private HomeScreen startHome() throws Exception {
		return AppTestSupport.startHome(context);
	}

	/**
	 * Types the VIN, presses decode and waits until the screen either starts an activity or shows
	 * an alert. getNextStartedActivity removes the intent it returns, so a later call sees only
	 * newer starts. The result is null when an alert came instead, which
	 * undecodableVinsShowZeroResults relies on.
	 */
	private Intent decode(HomeScreen home, String vin) throws Exception {
		((EditText) home.findViewById(R.id.et_vin)).setText(vin);
		home.findViewById(R.id.btn_decode).performClick();
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null || AppTestSupport.latestAlert() != null);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Submits the plate with the default state (CA) in the plate panel. */
	private static void lookUpPlate(HomeScreen home, String plate) throws Exception {
		// The plate field is filled only after the panel is visible. No wait follows the submit,
		// so callers wait for the outcome themselves.
		home.findViewById(R.id.btn_license).performClick();
		AppTestSupport.waitFor(() -> home.findViewById(R.id.layout_license).getVisibility() == View.VISIBLE);
		((EditText) home.findViewById(R.id.et_plate)).setText(plate);
		home.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void startGetsTokenRefreshesOnceADayAndShowsMainLayout() throws Exception {
		HomeScreen home = startHome();
		assertNotNull(Globals.token);
		// Two install calls are on record after the first start. After the token is cleared and
		// the screen is started again, a token is back but the count is still 2, so the second
		// start got its token without another install call.
		assertEquals(2, vendor.signIn.installCount);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_main).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_license_button).getVisibility());
		assertEquals(null, AppTestSupport.latestAlert());
		Globals.token = null;
		startHome();
		assertNotNull(Globals.token);
		assertEquals(2, vendor.signIn.installCount);
	}

	@Test
	public void newerCurrentVersionAsksForRecommendedUpgrade() throws Exception {
		// PlatePanelTest shows the app's version as 1.1.1, so a current version of 1.2.0 on the
		// server is newer.
		vendor.signIn.currentVersion = "1.2.0";
		startHome();
		AlertDialog recommended = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.recommeded_upgrade), AppTestSupport.message(recommended));
		// The negative button declines the recommended upgrade. The test then expects VersionCheck
		// to read "true".
		recommended.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitFor(() -> !recommended.isShowing());
		assertEquals("true", db.getSharedPrefValue(context, "VersionCheck"));
	}

	@Test
	public void newerMinimumVersionForcesTheUpgrade() throws Exception {
		// Raising the minimum version instead gives a dialog that cannot be cancelled, hides its
		// negative button and leaves VersionCheck at "false".
		vendor.signIn.minimumVersion = "1.2.0";
		startHome();
		AlertDialog forced = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.version_confirmation), AppTestSupport.message(forced));
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("false", db.getSharedPrefValue(context, "VersionCheck"));
	}

	@Test
	public void forceUpdHeaderOnACatalogAnswerStartsTheForcedUpgrade() throws Exception {
		HomeScreen home = startHome();
		// Set only after the start has finished, so the forced upgrade comes from the decode
		// answer and not from sign-in.
		vendor.signIn.forceUpdate = "1.1.1";
		decode(home, FORD_VIN);
		AlertDialog forced = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.version_confirmation), AppTestSupport.message(forced));
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void typedVinDecodesToScanDetail() throws Exception {
		Intent detail = decode(startHome(), FORD_VIN);
		assertEquals(VinScanDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(FORD_VIN, detail.getStringExtra("vin"));
		assertEquals(FORD_YMME, detail.getStringExtra("ymme"));
		// A freshly decoded VIN carries isExistingVin false; the default of true makes a missing
		// extra fail the assert.
		assertFalse(detail.getBooleanExtra("isExistingVin", true));
	}

	@Test
	public void vinInHistoryOpensWithItsStoredNameAndSendsThatVehicle() throws Exception {
		// Stored before the screen starts, so the vehicle is already in history when the VIN is
		// typed.
		db.addVehicle(context, "2013", 2013, "Ford", 54, "F-150 SuperCrew", 5012, "", 0, "3.5L V6 EcoBoost", 9021,
				"Shop truck", FORD_VIN, 1);
		HomeScreen home = startHome();
		// An online answer for another vehicle comes first.
		decode(home, "2T1BURHE9JC014567");
		// The lower-case VIN still finds the stored vehicle, so the history match ignores case.
		// The result is the stored name "Shop truck", isExistingVin true and a positive vehId.
		Intent intent = decode(home, FORD_VIN.toLowerCase());
		assertEquals("Shop truck", intent.getStringExtra("name"));
		assertTrue(intent.getBooleanExtra("isExistingVin", false));
		assertTrue(intent.getIntExtra("vehId", 0) > 0);
		VinScanDetail detail = AppTestSupport.start(VinScanDetail.class, intent).get();
		detail.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitFor(() -> detail.isFinishing());
		// The saved entry nests the vehicle under navigationItem.vehicleHistory. Its vin and model
		// come from the history row.
		JsonObject sent = vendor.catalog.saved.get(0).getAsJsonObject("navigationItem").getAsJsonObject("vehicleHistory");
		assertEquals(FORD_VIN, sent.get("vin").getAsString());
		assertEquals("F-150 SuperCrew", sent.get("model").getAsString());
	}

	@Test
	public void undecodableVinsShowZeroResults() throws Exception {
		HomeScreen home = startHome();
		// A wrong check digit (position 9), then a VIN of a maker the catalog does not know.
		for (String vin : new String[] { "1FTFW1ET8DFC10312", "9ZZZZZZZ0DFC10312" }) {
			assertEquals(null, decode(home, vin));
			AlertDialog alert = AppTestSupport.waitForAlert();
			assertEquals(context.getString(R.string.zero_results), AppTestSupport.message(alert));
			alert.dismiss();
		}
	}

	@Test
	public void vinDetailsListsLabelledDetails() throws Exception {
		startHome();
		// VINDetails is started directly with the VIN in the VINVALUE extra, not through
		// HomeScreen.
		Intent intent = new Intent(context, VINDetails.class).putExtra("VINVALUE", FORD_VIN);
		VINDetails details = AppTestSupport.start(VINDetails.class, intent).get();
		// The top table becomes visible once the details have loaded, so the field checks below
		// wait for it.
		AppTestSupport.waitFor(() -> details.findViewById(R.id.layout_top_table).getVisibility() == View.VISIBLE);
		assertEquals(FORD_VIN, ((TextView) details.findViewById(R.id.tv_vin_value)).getText().toString());
		assertEquals("VIN Pattern", ((TextView) details.findViewById(R.id.tv_vin_pattern_label)).getText().toString());
		assertEquals("1FTFW1ET*DF******", ((TextView) details.findViewById(R.id.tv_vin_pattern_value)).getText().toString());
		ListView list = details.findViewById(R.id.lv_vin_details);
		// Builds the first row straight from the adapter, which checks its label and value without
		// laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Vehicle Type", ((TextView) row.findViewById(R.id.tv_label)).getText().toString());
		assertEquals("Truck", ((TextView) row.findViewById(R.id.tv_value)).getText().toString());
	}

	@Test
	public void expiredTokenIsRenewedAndTheRequestRetried() throws Exception {
		HomeScreen home = startHome();
		// Replaces the token the start obtained with one the server will not accept. The decode
		// must still succeed, and afterwards the global token must hold a different value.
		Globals.token = "stale%2Btoken";
		Intent detail = decode(home, FORD_VIN);
		assertEquals(FORD_YMME, detail.getStringExtra("ymme"));
		assertFalse("stale%2Btoken".equals(Globals.token));
	}

	@Test
	public void sendFromScanDetailForwardsTheVehicle() throws Exception {
		Intent intent = decode(startHome(), FORD_VIN);
		VinScanDetail detail = AppTestSupport.start(VinScanDetail.class, intent).get();
		((EditText) detail.findViewById(R.id.et_veh_name)).setText("Blue truck");
		detail.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitFor(() -> detail.isFinishing());
		assertEquals(context.getString(R.string.forwarded), ShadowToast.getTextOfLatestToast());
		// Exactly one save reaches the server, under the "Mobile VIN Scans" group.
		assertEquals(1, vendor.catalog.saved.size());
		assertEquals("Mobile VIN Scans", vendor.catalog.saved.get(0).get("saveGroupName").getAsString());
		assertEquals(FORD_VIN, vendor.catalog.saved.get(0).getAsJsonObject("navigationItem")
				.getAsJsonObject("vehicleHistory").get("vin").getAsString());
		// The forwarded vehicle is also kept locally under Globals.TRANSIENT_GROUP_ID with a
		// positive id.
		assertTrue(db.getVehicle(context, (int) Globals.TRANSIENT_GROUP_ID, FORD_VIN).getVehicleId() > 0);
	}

	@Test
	public void sendFromActionsForwardsTheVehicle() throws Exception {
		startHome();
		db.addVehicle(context, "2013", 2013, "Ford", 54, "F-150 SuperCrew", 5012, "", 0, "3.5L V6 EcoBoost", 9021,
				"Shop truck", FORD_VIN, 1);
		// ActionsPopUp is started with no extras; the vehicle to send is put in
		// Globals.selectedVehicle before it starts.
		Globals.selectedVehicle = db.getVehicle(context, (int) Globals.TRANSIENT_GROUP_ID, FORD_VIN);
		ActionsPopUp actions = AppTestSupport.start(ActionsPopUp.class, new Intent(context, ActionsPopUp.class)).get();
		actions.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitFor(() -> actions.isFinishing());
		assertEquals(context.getString(R.string.forwarded), ShadowToast.getTextOfLatestToast());
		assertEquals(1, vendor.catalog.saved.size());
	}

	@Test
	public void plateLookupOpensScanDetailWithoutRescan() throws Exception {
		HomeScreen home = startHome();
		lookUpPlate(home, "7ABC 123");
		// The server's state (CA) was stored as the default and is filled in.
		assertEquals("CA", ((EditText) home.findViewById(R.id.et_state)).getText().toString());
		// The plate answer starts the detail screen like a VIN decode does, with the same vin and
		// ymme extras.
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FORD_VIN, intent.getStringExtra("vin"));
		assertEquals(FORD_YMME, intent.getStringExtra("ymme"));
		VinScanDetail detail = AppTestSupport.start(VinScanDetail.class, intent).get();
		// A detail screen opened from a plate hides its re-scan button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_re_scan).getVisibility());
	}

	@Test
	public void unknownPlateShowsTheServersMessage() throws Exception {
		HomeScreen home = startHome();
		lookUpPlate(home, "NOPE1");
		// The alert shows the server's own text for the plate and state, not a string resource.
		assertEquals("No vehicle found for plate NOPE1 in CA", AppTestSupport.message(AppTestSupport.waitForAlert()));
	}

	@Test
	public void answersWithoutAnEngineShowOnlyWhatWasFound() throws Exception {
		HomeScreen home = startHome();
		assertEquals(FORD_YMME, decode(home, FORD_VIN).getStringExtra("ymme"));
		// Nothing of the Ford carries over to the next answer, by VIN or by plate.
		assertEquals("2019 : Tesla : Model X", decode(home, TESLA_VIN).getStringExtra("ymme"));
		// The plate is looked up after two VIN decodes, so the Tesla answer must not pick up the
		// Ford's engine from them.
		lookUpPlate(home, "8XYZ789");
		AppTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("2019 : Tesla : Model X", shadowOf(home).getNextStartedActivity().getStringExtra("ymme"));
	}

	@Test
	public void aboutUpgradeRefreshesAndChecksTheVersion() throws Exception {
		HomeScreen home = startHome();
		vendor.signIn.currentVersion = "1.2.0";
		// A long press on the logo opens the about dialog, whose upgrade button runs the version
		// check again.
		home.findViewById(R.id.iv_mpfp_logo).performLongClick();
		AlertDialog about = AppTestSupport.latestAlert();
		about.findViewById(R.id.btn_upgrade).performClick();
		AlertDialog prompt = AppTestSupport.waitForAlert();
		assertEquals(context.getString(R.string.recommeded_upgrade), AppTestSupport.message(prompt));
		// One more install call than the 2 counted after startHome: 2 + 1 = 3.
		assertEquals(3, vendor.signIn.installCount);
	}
}
