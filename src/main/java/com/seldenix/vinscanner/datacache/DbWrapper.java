/*
 * Gives the app one entry point for its local cache: vehicles keyed by VIN, named groups and
 * key/value preferences. Each call builds a fresh handler from the given Context and delegates to
 * it. addDefaultGroups has to run before code reads the group ids, because it is what sets the
 * shared Globals favorite, transient and selected group ids. Vehicle saves upsert by VIN and keep
 * the transient count bounded, while preference saves upsert by key.
 */
package com.seldenix.vinscanner.datacache;

import android.content.Context;

import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;
import com.seldenix.vinscanner.utils.Utils;

import java.util.ArrayList;

public class DbWrapper {
	public DbWrapper( ) {
	
	}
	
	public static final String GROUP_FAVORITES = "FAVORITES";
	public static final String GROUP_TRANSIENTS = "TRANSIENTS";
	
	
	/**
	 * A default group that is missing is inserted and its new row id is stored. One that exists
	 * reuses the id from exists, which reports absence as a negative value. The transient group
	 * then becomes the selected group.
	 */
	public static void addDefaultGroups(Context context) {
		GroupDbHandler gdb = new GroupDbHandler(context);
		// Opening and closing the database first lets SQLiteOpenHelper create or upgrade the
		// schema before the lookups run.
		gdb.getReadableDatabase();
		gdb.close();
		int favId = gdb.exists(GROUP_FAVORITES);
		int transId = gdb.exists(GROUP_TRANSIENTS);
		if (favId < 0) {
			Globals.FAVORITE_GROUP_ID = gdb.insert(GROUP_FAVORITES);
		} else {
			Globals.FAVORITE_GROUP_ID = favId;
		}
		if (transId < 0) {
			Globals.TRANSIENT_GROUP_ID = gdb.insert(GROUP_TRANSIENTS);
		} else {
			Globals.TRANSIENT_GROUP_ID = transId;
		}
		Globals.selectedGroupId = Globals.TRANSIENT_GROUP_ID;
	}
	
	public void addVehicle(Context context, String year, int yearCode, String make,
			int makeCode, String model, int modelCode, String subModel, int subModelCode,
			String engine, int engineCode, String description, String vin, int groupId) {
		// A negative id from exists(vin) means the VIN is new, so the row is inserted with the
		// given group. When the transient count then exceeds Constants.maxNumberOfTransients,
		// deleteOldTransients is called. A known VIN keeps its group and only gets a fresh access
		// time, with its name replaced by description.
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		int vehicleId = vdb.exists(vin);
		if (vehicleId < 0) {
			vdb.insert(year,yearCode, make, makeCode, model,
					modelCode, subModel,  subModelCode, engine, engineCode,
					description, vin, groupId);
			int cnt = vdb.getTransientCount();
			if (cnt > Constants.maxNumberOfTransients) {
				vdb.deleteOldTransients();
			}
		} else {
			vdb.updateAccessTime(vehicleId);
			vdb.updateName(vehicleId, description);
		}
		
	}
	
	public ArrayList<Vehicle> getAllVehicles(Context context, int groupId ) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		return vdb.getVehicles(groupId);
	}
	
	public ArrayList<Vehicle> getVehicles(Context context, int groupId, int numToFetch) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		return vdb.getAll(groupId,numToFetch);
	}
	
	public void setGroupOfVehicle(int vehicleId, int groupId, Context context) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		vdb.setGroup(vehicleId, groupId);
	}
	public void deleteData(Context context, int vehicleId) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		vdb.delData(vehicleId);
	}
	
	public void setName(int vehicleId, String name, Context context) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		vdb.updateName(vehicleId, name);
	}
	
	public void updateTime(int vehicleId, Context context) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		vdb.updateAccessTime(vehicleId);
	}
	
	// HELPER FUNCTIONS FOR CHECK EXISTENCE AND FETCHING
	public int getVehicleId(Context context, String year, int yearCode, String make,
			int makeCode, String model, int modelCode, String subModel, int subModelCode,
			String engine, int engineCode, String description, String vin, int groupId) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		int vehicleId = vdb.exists(year, yearCode, make, makeCode, model, modelCode,
				subModel, subModelCode, engine, engineCode, description, vin);
		return vehicleId;
	}
	
	public Vehicle getVehicle(Context context, int groupId, String vin) {
		VehiclesDbHandler vdb = new VehiclesDbHandler(context);
		int id = vdb.exists(vin);
		// With no row for this VIN the result is null; otherwise the lookup is repeated through
		// getVehicle with the group id.
		if (id < 0) {
			return null;
		}
		return vdb.getVehicle(groupId, vin);
	}
	
	
	public void addSharedPref(Context context,String key,String value) {
		SharedPreferencesHandler sph = new SharedPreferencesHandler(context);
		// A negative id means the key is new and gets a row; otherwise that row's value is
		// overwritten.
		int id = sph.exists(key);
		if(id < 0)
		{
			sph.insert(key,value);
		}
		else
		{
			sph.updateValue(id, value);
		}
		
	}
	public String getSharedPrefValue(Context context,String key)
	{
		String result="";
		SharedPreferencesHandler sph = new SharedPreferencesHandler(context);
		int id = sph.exists(key);
		// Only an id above zero counts as found here, so a missing key yields the empty string
		// rather than null.
		if(id>0)
		{
			result = sph.getValue(key);
		}
		return result;

	}
	public void deleteSharedPref(Context context,String key)
	{
		// Any exception from the delete is logged and swallowed, so callers get no sign that it
		// failed.
		try
		{
			SharedPreferencesHandler sph = new SharedPreferencesHandler(context);
			sph.delData(key);
		}
		catch(Exception e)
		{
			Utils.logE(e.toString());
		}
	}
	
	
}
