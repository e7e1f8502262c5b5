/*
 * Robolectric tests of the vehicle history on HomeScreen and the screens it opens: saving a
 * scanned VIN from VinScanDetail, the row actions in ActionsPopUp, copying and sharing the VIN,
 * and swipes between the Last 100 and Favorites tabs. Each test resets Globals, stores vehicles
 * straight through DbWrapper and builds each activity separately from the intent that was last
 * started. Results of finished activities reach HomeScreen through returnResult, which calls
 * onActivityResult by hand. The list is checked as "name | ymme" strings read from freshly built
 * adapter rows.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldenix.vinscanner.data.NavigationItem;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.datacache.Vehicle;
import com.seldenix.vinscanner.utils.Globals;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static final String FORD_VIN = "1FTFW1ET9DFC10312";
	private static final String HONDA_VIN = "1HGCM82633A004352";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Seeds vehicles and checks stored rows in the same application context the screens use.
	 */
	private final DbWrapper db = new DbWrapper();

	@Before
	public void setUp() {
		AppTestSupport.resetGlobals(context);
		// A token is held, so the home screen asks the server for nothing.
		Globals.token = "offline";
	}

	private HomeScreen startHome() {
		return AppTestSupport.start(HomeScreen.class, null).get();
	}

	private void store(String vin, String name, String make) {
		// Only the make, name and VIN vary, so every stored row reads "2013 , <make> , Model ,
		// 2.0L".
		db.addVehicle(context, "2013", 2013, make, 54, "Model", 5012, "", 0, "2.0L", 9021, name, vin, 1);
		// Keeps successive inserts out of the same millisecond. The newest-first order checks,
		// such as Corolla before Car, rely on the insert order.
		SystemClock.sleep(5);
	}

	private static ArrayList<String> rows(HomeScreen home) {
		// Each position gets a new adapter view, so rows can be read without the ListView having
		// laid out its children.
		ListView list = home.findViewById(R.id.lv_vehicles);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_vehicle_name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.tv_ymme_values)).getText());
		}
		return rows;
	}

	/** Opens VinScanDetail as HomeScreen does after decoding the Ford VIN. */
	private VinScanDetail openScanResult(HomeScreen home, String name, int vehId, boolean existing) {
		// Globals hold the decoded Ford vehicle next to the intent extras. In the save test the
		// row shows these F-150 and 3.5L values with " , " between them.
		Globals.VINValue = FORD_VIN;
		Globals.year = new NavigationItem(1, "2013", "2013", "2013");
		Globals.make = new NavigationItem(2, "54", "Ford", "Ford");
		Globals.model = new NavigationItem(3, "5012", "F-150", "F-150");
		Globals.engine = new NavigationItem(4, "9021", "3.5L", "3.5L");
		Intent intent = new Intent(context, VinScanDetail.class).putExtra("vin", FORD_VIN)
				.putExtra("ymme", "2013 : Ford : F-150 : 3.5L").putExtra("name", name).putExtra("vehId", vehId)
				.putExtra("isExistingVin", existing).putExtra("isLicense", false);
		// The shadow records the started intent, and VinScanDetail is built from it, so it gets
		// exactly these extras. Request code 2 is the one returnResult later passes back.
		home.startActivityForResult(intent, 2);
		return AppTestSupport.start(VinScanDetail.class, shadowOf(home).getNextStartedActivity()).get();
	}

	/** After a layout pass each of the buttons has a height, so it can be seen and tapped. */
	private static void assertButtonsShow(Activity activity, int... ids) {
		// Running the pending main looper work lets the layout pass happen first, because before
		// it the heights would still be 0.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : ids) {
			assertTrue(activity.findViewById(id).getHeight() > 0);
		}
	}

	private static void returnResult(HomeScreen home, Activity finished, int requestCode) {
		ShadowActivity shadow = shadowOf(finished);
		// Fails if the screen did not finish. Otherwise its result code and intent are delivered
		// as the platform would deliver them on return.
		assertTrue(finished.isFinishing());
		home.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void saveStoresANewVinInLastHundredWithItsName() {
		HomeScreen home = startHome();
		VinScanDetail detail = openScanResult(home, "", 0, false);
		assertButtonsShow(detail, R.id.btn_save, R.id.btn_send);
		((EditText) detail.findViewById(R.id.et_veh_name)).setText("Blue truck");
		detail.findViewById(R.id.btn_save).performClick();
		returnResult(home, detail, 2);
		assertEquals("[Blue truck | 2013 , Ford , F-150 , 3.5L]", rows(home).toString());
		// The newly saved VIN is stored in the transient (Last 100) group.
		assertEquals(Globals.TRANSIENT_GROUP_ID, db.getVehicle(context, 0, FORD_VIN).getGroupId());
	}

	@Test
	public void saveOfAKnownVinRenamesItAndMovesItFirst() {
		store(FORD_VIN, "Old name", "Ford");
		store(HONDA_VIN, "Car", "Honda");
		HomeScreen home = startHome();
		// Before the save, Car is first because it was stored after the Ford.
		assertEquals("Car", rows(home).get(0).split(" \\| ")[0]);
		int vehId = db.getVehicle(context, 0, FORD_VIN).getVehicleId();
		VinScanDetail detail = openScanResult(home, "Old name", vehId, true);
		assertEquals("Old name", ((EditText) detail.findViewById(R.id.et_veh_name)).getText().toString());
		((EditText) detail.findViewById(R.id.et_veh_name)).setText("New name");
		detail.findViewById(R.id.btn_save).performClick();
		returnResult(home, detail, 2);
		// Renaming the known Ford puts it ahead of the later-stored Car.
		assertEquals("[New name | 2013 , Ford , Model , 2.0L, Car | 2013 , Honda , Model , 2.0L]", rows(home).toString());
	}

	@Test
	public void reScanReturnsRescanAndOpensTheScannerAgain() {
		// Declares a camera on the device, and the test then expects the rescan result to start
		// ScanVin.
		shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		HomeScreen home = startHome();
		VinScanDetail detail = openScanResult(home, "", 0, false);
		detail.findViewById(R.id.btn_re_scan).performClick();
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("RESCAN", false));
		returnResult(home, detail, 2);
		assertEquals(ScanVin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressCopiesTheVinOnceThenSaysAlreadyCopied() {
		VinScanDetail detail = openScanResult(startHome(), "", 0, false);
		EditText vin = detail.findViewById(R.id.et_vin_number);
		// The long press goes to the view field, while the colour is read from the VIN edit text.
		detail.findViewById(R.id.et_vin_number_view).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(FORD_VIN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(Color.GREEN, vin.getCurrentTextColor());
		assertEquals(context.getString(R.string.copy_vin), ShadowToast.getTextOfLatestToast());
		// A second long press gives the already_copied toast of Utils.copyVin instead of copying
		// again.
		detail.findViewById(R.id.et_vin_number_view).performLongClick();
		assertEquals(context.getString(R.string.already_copied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsListNewestFirstAndSwipesSwitchThemAndTheTopPart() {
		store(FORD_VIN, "Truck", "Ford");
		store(HONDA_VIN, "Car", "Honda");
		// Moving the Ford to Favorites leaves only the Corolla and the Car in Last 100, newest
		// first.
		db.setGroupOfVehicle(db.getVehicle(context, 0, FORD_VIN).getVehicleId(), (int) Globals.FAVORITE_GROUP_ID, context);
		store("2T1BURHE9JC014567", "Corolla", "Toyota");
		HomeScreen home = startHome();
		assertEquals("[Corolla | 2013 , Toyota , Model , 2.0L, Car | 2013 , Honda , Model , 2.0L]", rows(home).toString());
		// A right stroke selects Favorites and a left stroke goes back to Last 100. An upward
		// stroke hides layout_top and a downward one shows it again.
		fling(home, 200, 0);
		assertTrue(((RadioButton) home.findViewById(R.id.rb_favorites)).isChecked());
		assertEquals("[Truck | 2013 , Ford , Model , 2.0L]", rows(home).toString());
		fling(home, -200, 0);
		assertTrue(((RadioButton) home.findViewById(R.id.rb_last_100)).isChecked());
		fling(home, 0, -200);
		assertEquals(View.GONE, home.findViewById(R.id.layout_top).getVisibility());
		fling(home, 0, 200);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_top).getVisibility());
	}

	@Test
	public void noTabSwipeWhileThePlatePanelIsOpen() throws Exception {
		HomeScreen home = startHome();
		home.findViewById(R.id.btn_license).performClick();
		// waitFor keeps running the main looper until the plate panel is visible.
		AppTestSupport.waitFor(() -> home.findViewById(R.id.layout_license).getVisibility() == View.VISIBLE);
		// With the panel open, the right stroke leaves Last 100 selected.
		fling(home, 200, 0);
		assertTrue(((RadioButton) home.findViewById(R.id.rb_last_100)).isChecked());
	}

	/** A quick finger stroke over the screen by dx, dy pixels. */
	static void fling(Activity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 150, y = 250;
		// The stroke goes down at (150, 250), moves four times a quarter of the offset at 10 ms
		// steps and lifts at 50 ms. For example, dx 200 moves x through 200, 250, 300 and 350 and
		// lifts at 350, which is 200 px in 50 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void rowOpensVinDetailsAndItsActionsIconOpensActions() {
		store(FORD_VIN, "Truck", "Ford");
		HomeScreen home = startHome();
		ListView list = home.findViewById(R.id.lv_vehicles);
		// A click on the first row should open VINDetails with that row's VIN.
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(VINDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(FORD_VIN, details.getStringExtra("VINVALUE"));
		// The actions icon lives inside a freshly built row view, and its own click handler opens
		// ActionsPopUp.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_actions).performClick();
		Intent actions = shadowOf(home).getNextStartedActivity();
		assertEquals(ActionsPopUp.class.getName(), actions.getComponent().getClassName());
		assertEquals(FORD_VIN, Globals.selectedVehicle.getVin());
		assertEquals("2013 , Ford , Model , 2.0L", actions.getStringExtra("ymme"));
	}

	private ActionsPopUp openActions(HomeScreen home, String vin) {
		ListView list = home.findViewById(R.id.lv_vehicles);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row whose VIN matches is clicked, and the popup is then built from the intent
			// that was started last.
			if (((Vehicle) list.getAdapter().getItem(i)).getVin().equals(vin)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.iv_actions).performClick();
			}
		}
		return AppTestSupport.start(ActionsPopUp.class, shadowOf(home).getNextStartedActivity()).get();
	}

	@Test
	public void actionsRenameFavoriteAndDelete() {
		store(FORD_VIN, "Truck", "Ford");
		store(HONDA_VIN, "Car", "Honda");
		HomeScreen home = startHome();
		ActionsPopUp actions = openActions(home, FORD_VIN);
		assertButtonsShow(actions, R.id.btn_save, R.id.btn_send);
		((EditText) actions.findViewById(R.id.et_veh_name)).setText("Red truck");
		actions.findViewById(R.id.btn_save).performClick();
		// Saving a new name sets RESULT_OK, and request code 3 takes it back to HomeScreen.
		assertEquals(Activity.RESULT_OK, shadowOf(actions).getResultCode());
		returnResult(home, actions, 3);
		assertTrue(rows(home).contains("Red truck | 2013 , Ford , Model , 2.0L"));

		actions = openActions(home, HONDA_VIN);
		actions.findViewById(R.id.btn_favorite).performClick();
		returnResult(home, actions, 3);
		// Marking the Honda as a favorite takes it out of Last 100.
		assertEquals("[Red truck | 2013 , Ford , Model , 2.0L]", rows(home).toString());
		((RadioButton) home.findViewById(R.id.rb_favorites)).setChecked(true);
		assertEquals("[Car | 2013 , Honda , Model , 2.0L]", rows(home).toString());

		actions = openActions(home, HONDA_VIN);
		// The favorite button is hidden for a vehicle that is already a favorite.
		assertEquals(View.GONE, actions.findViewById(R.id.btn_favorite).getVisibility());
		actions.findViewById(R.id.btn_delete).performClick();
		returnResult(home, actions, 3);
		assertEquals("[]", rows(home).toString());
		// Delete removes the vehicle from both the Favorites list and the database.
		assertNull(db.getVehicle(context, 0, HONDA_VIN));
	}

	@Test
	public void actionsShareTheVinAndYmmeAndCopyTheVin() {
		store(FORD_VIN, "Truck", "Ford");
		ActionsPopUp actions = openActions(startHome(), FORD_VIN);
		actions.findViewById(R.id.iv_share).performClick();
		Intent chooser = shadowOf(actions).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a share intent whose text is the VIN, " : ", and the YMME string.
		assertEquals(FORD_VIN + " : 2013 , Ford , Model , 2.0L", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Activity.RESULT_OK, shadowOf(actions).getResultCode());
		actions.findViewById(R.id.et_vin_number_view).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(FORD_VIN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying the VIN leaves the popup open, unlike the save, favorite and delete actions.
		assertFalse(actions.isFinishing());
	}
}
