/*
 * Checks the storage helpers directly, with no screen. It covers the PIN encryption round trip and
 * the one-value-per-key preference upsert, where a missing key reads as an empty string. It also
 * covers the transient group keeping only its newest 100 vehicles.
 */
package com.seldenix.vinscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.datacache.Vehicle;
import com.seldenix.vinscanner.utils.Encryption;
import com.seldenix.vinscanner.utils.Globals;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A single DbWrapper serves every test; setUp resets globals before each one.
	 */
	private final DbWrapper db = new DbWrapper();

	@Before
	public void setUp() {
		AppTestSupport.resetGlobals(context);
	}

	@Test
	public void pinSurvivesTheEncryptionRoundTrip() throws Exception {
		String stored = Encryption.encrypt("test:0042");
		// The stored form must not reveal the plaintext digits.
		assertFalse(stored.contains("0042"));
		assertEquals("test:0042", Encryption.decrypt(stored));
	}

	@Test
	public void preferenceUpsertKeepsOneValuePerKey() {
		assertEquals("", db.getSharedPrefValue(context, "DEF_STATE"));
		db.addSharedPref(context, "DEF_STATE", "CA");
		db.addSharedPref(context, "DEF_STATE", "TX");
		assertEquals("TX", db.getSharedPrefValue(context, "DEF_STATE"));
		db.deleteSharedPref(context, "DEF_STATE");
		assertEquals("", db.getSharedPrefValue(context, "DEF_STATE"));
	}

	private void addTransient(int n) {
		// The VIN is "VIN" plus n zero-padded to 14 digits: n = 7 gives VIN00000000000007, which
		// is 17 characters and different for each n.
		db.addVehicle(context, "2013", 2013, "Ford", 54, "F-150", 5012, "", 0, "3.5L", 9021, "Truck " + n,
				String.format("VIN%014d", n), 1);
	}

	@Test
	public void lastHundredKeepsTheNewestHundredTransients() {
		for (int n = 1; n <= 100; n++) {
			addTransient(n);
		}
		assertEquals(100, db.getAllVehicles(context, (int) Globals.TRANSIENT_GROUP_ID).size());
		addTransient(101);
		ArrayList<Vehicle> kept = db.getAllVehicles(context, (int) Globals.TRANSIENT_GROUP_ID);
		assertEquals(100, kept.size());
		// Vehicle 1, the oldest, is gone after the 101st is added.
		assertNull(db.getVehicle(context, (int) Globals.TRANSIENT_GROUP_ID, String.format("VIN%014d", 1)));
		// Vehicle 2, now the oldest one kept, is still stored.
		assertEquals("Truck 2", db.getVehicle(context, 0, String.format("VIN%014d", 2)).getDescription());
	}
}
