/*
 * Stores vehicle records in a local SQLite table named server_vehicles and reads them back as
 * Vehicle objects. insert adds a row to the transient group, stamped with the current time. exists
 * finds a row's id by VIN or by its full set of fields, and setGroup, updateName and
 * updateAccessTime each change one column of the row with a given id. Reads return one group's
 * rows newest first, and deleteOldTransients trims the transient group from its oldest end. Each
 * query or update method opens its own database handle and closes it before returning, so no
 * connection or cursor outlives a call.
 */
package com.seldenix.vinscanner.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Globals;

import java.util.ArrayList;
import java.util.Date;

public class VehiclesDbHandler extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the database file and calls
	 * onUpgrade when the stored one is lower, so raising it routes existing installs through
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "vin_scanner";
	
	/**
	 * The table and column names are protected so that subclasses in this package can build
	 * queries against the same schema.
	 */
	protected static final String TABLE_VEHICLES = "server_vehicles";

	// id holds the vehicle ID
	protected static final String KEY_ID = "id";
	protected static final String KEY_VIN = "vin";
	protected static final String KEY_YEAR = "year";
	protected static final String KEY_YEAR_CODE = "year_code";
	protected static final String KEY_MAKE = "make";
	protected static final String KEY_MAKE_CODE = "make_code";
	protected static final String KEY_MODEL = "model";
	protected static final String KEY_MODEL_CODE = "model_code";
	protected static final String KEY_SUB_MODEL = "sub_model";
	protected static final String KEY_SUB_MODEL_CODE = "sub_model_code";
	protected static final String KEY_ENGINE = "engine";
	protected static final String KEY_ENGINE_CODE = "engine_code";
	protected static final String KEY_DESCRIPTION = "description";
	protected static final String KEY_GROUP_ID = "group_id";
	protected static final String KEY_TIME_STAMP = "timestamp";

	/**
	 * The helper opens the database lazily, so the file is not touched until the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public VehiclesDbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change runs the same step as a fresh database.
		onCreate(db);
	}

	/**
	 * delete all data in the server vehicle table
	 */
	public void clearAll() {
		// The DELETE has no WHERE clause, so every row is removed but the table and its schema
		// stay.
		SQLiteDatabase db = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM " + TABLE_VEHICLES;
		db.execSQL(deleteQuery);

		// Closing database connection
		db.close();
	}
	
	public void delData(int vehicleId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is an int, so concatenating it into the WHERE clause yields a plain numeric
		// comparison; an id with no row deletes nothing.
		db.delete(TABLE_VEHICLES, KEY_ID + " = " + vehicleId, null);

		// Closing database connection
		db.close();
	}

	/**
	 * Moves one row into another group. The return value is the number of rows update changed: 1
	 * when the id exists and 0 when it does not.
	 */
	public long setGroup(int id, int group) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_GROUP_ID, group);
		int retVal = db.update(TABLE_VEHICLES, values, KEY_ID + " = " + id,
				null);
		// Closing database connection
		db.close();

		return retVal;
	}

	/**
	 * Replaces the description column of the row with the given id.
	 */
	public long updateName(int id, String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DESCRIPTION, name);
		db.update(TABLE_VEHICLES, values, KEY_ID + " = " + id, null);

		// Closing database connection
		db.close();

		return 0;
	}

	/**
	 * Stamps the row with the current time in milliseconds since the epoch. Because getVehicles
	 * and getAll sort by this column in descending order, a touched row moves to the front of its
	 * group.
	 */
	public long updateAccessTime(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		Date date = new Date();
		values.put(KEY_TIME_STAMP, date.getTime());
		db.update(TABLE_VEHICLES, values, KEY_ID + " = " + id, null);

		// Closing database connection
		db.close();

		return 0;
	}
	
	/**
	 * Returns the id of the first row whose twelve fields all match, or -1 if none do. The text
	 * fields are bound as ? parameters, while the int codes are concatenated as numeric literals.
	 */
	public int exists(String year, int yearCode, String make, int makeCode, String model, int modelCode,
			String subModel, int subModelCode, String engine, int engineCode, String description, String vin) {
		// COLLATE NOCASE is attached only to the last comparison, so only the VIN is matched
		// case-insensitively; year, make, model, sub-model, engine and description must match
		// exactly.
		String selectQuery = "SELECT  " + KEY_ID + " FROM " + TABLE_VEHICLES + " WHERE " + 
				KEY_YEAR + " = ? AND " + KEY_YEAR_CODE + " = " + yearCode + " AND " + 
				KEY_MAKE + " = ? AND " + KEY_MAKE_CODE + " = " + makeCode + " AND " + 
				KEY_MODEL + " = ? AND " + KEY_MODEL_CODE + " = " + modelCode + " AND " + 
				KEY_SUB_MODEL + " = ? AND " + KEY_SUB_MODEL_CODE + " = " + subModelCode + " AND " + 
				KEY_ENGINE + " = ? AND " + KEY_ENGINE_CODE + " = " + engineCode + " AND " + 
				KEY_DESCRIPTION + " = ? AND " + KEY_VIN + " = ? COLLATE NOCASE;";

		SQLiteDatabase db = this.getReadableDatabase();
		// The parameters are declared as String, so String.valueOf resolves to the Object
		// overload. A null argument therefore becomes the four-letter text "null" and only matches
		// rows that store that text, not SQL NULL.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(year), String.valueOf(make),
				String.valueOf(model), String.valueOf(subModel), String.valueOf(engine),
				String.valueOf(description), String.valueOf(vin) });
		int retID = -1;

		// Only the first row is read. With duplicates, which id comes back depends on SQLite's
		// scan order, because the query has no ORDER BY.
		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndex(KEY_ID);
			retID = cursor.getInt(id);

		}

		cursor.close();
		// Closing database connection
		db.close();

		return retID;
	}

	/**
	 * Looks a row up by VIN alone, ignoring case, so "1abc" and "1ABC" find the same row. Returns
	 * its id, or -1 when there is no match.
	 */
	public int exists(String vin) {		
		String selectQuery = "SELECT  " + KEY_ID + " FROM " + TABLE_VEHICLES + " WHERE " + 
				KEY_VIN + " = ? COLLATE NOCASE;";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(vin) });
		int retID = -1;

		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndex(KEY_ID);
			retID = cursor.getInt(id);

		}

		cursor.close();
		// Closing database connection
		db.close();

		return retID;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails. The
	 * group column is always set to Globals.TRANSIENT_GROUP_ID, and the timestamp is set to the
	 * current time, which places the row first in a newest-first read.
	 */
	public long insert(String year, int yearCode, String make, int makeCode, String model, int modelCode,
			String subModel, int subModelCode, String engine, int engineCode, String description, String vin,
			int group) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_YEAR, year);
		values.put(KEY_YEAR_CODE, yearCode);
		values.put(KEY_MAKE, make);
		values.put(KEY_MAKE_CODE, makeCode);
		values.put(KEY_MODEL, model);
		values.put(KEY_MODEL_CODE, modelCode);
		values.put(KEY_SUB_MODEL, subModel);
		values.put(KEY_SUB_MODEL_CODE, subModelCode);
		values.put(KEY_ENGINE, engine);
		values.put(KEY_ENGINE_CODE, engineCode);
		values.put(KEY_DESCRIPTION, description);
		values.put(KEY_VIN, vin);
		values.put(KEY_GROUP_ID, Globals.TRANSIENT_GROUP_ID);
		Date date = new Date();
		values.put(KEY_TIME_STAMP, date.getTime());

		// Inserting Row
		long id = db.insert(TABLE_VEHICLES, null, values);
		db.close(); // Closing database connection
		return id;
	}

	/**
	 * Builds one Vehicle per row of the given group, newest timestamp first. An empty group gives
	 * an empty list, not null.
	 */
	public ArrayList<Vehicle> getVehicles(int group) {

		ArrayList<Vehicle> vehiclesList = new ArrayList<Vehicle>();
		String selectQuery = "SELECT  *  FROM " + TABLE_VEHICLES + " WHERE " + KEY_GROUP_ID + " = " + group +
				" ORDER BY " + KEY_TIME_STAMP + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			// Column indexes are resolved once, before the loop, because every row of the cursor
			// shares the same layout.
			int id = cursor.getColumnIndex(KEY_ID);
			int year = cursor.getColumnIndex(KEY_YEAR);
			int yearCode = cursor.getColumnIndex(KEY_YEAR_CODE);
			int make = cursor.getColumnIndex(KEY_MAKE);
			int makeCode = cursor.getColumnIndex(KEY_MAKE_CODE);
			int model = cursor.getColumnIndex(KEY_MODEL);
			int modelCode = cursor.getColumnIndex(KEY_MODEL_CODE);
			int subModel = cursor.getColumnIndex(KEY_SUB_MODEL);
			int subModelCode = cursor.getColumnIndex(KEY_SUB_MODEL_CODE);
			int engine = cursor.getColumnIndex(KEY_ENGINE);
			int engineCode = cursor.getColumnIndex(KEY_ENGINE_CODE);
			int description = cursor.getColumnIndex(KEY_DESCRIPTION);
			int vin = cursor.getColumnIndex(KEY_VIN);
			int currGroup = cursor.getColumnIndex(KEY_GROUP_ID);

			do {
				Vehicle vehicle = new Vehicle();
				vehicle.setVehicleId(cursor.getInt(id));
				vehicle.setYear(cursor.getString(year));
				vehicle.setYearCode(cursor.getInt(yearCode));
				vehicle.setMake(cursor.getString(make));
				vehicle.setMakeCode(cursor.getInt(makeCode));
				vehicle.setModel(cursor.getString(model));
				vehicle.setModelCode(cursor.getInt(modelCode));
				vehicle.setSubModel(cursor.getString(subModel));
				vehicle.setSubModelCode(cursor.getInt(subModelCode));
				vehicle.setEngine(cursor.getString(engine));
				vehicle.setEngineCode(cursor.getInt(engineCode));
				vehicle.setDescription(cursor.getString(description));
				vehicle.setVin(cursor.getString(vin));
				vehicle.setGroupId(cursor.getInt(currGroup));

				vehiclesList.add(vehicle);
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Closing database connection
		db.close();

		return vehiclesList;
	}

	/**
	 * Same read as getVehicles, but a positive limit keeps only the newest limit rows. For
	 * example, limit 5 appends " LIMIT 5", while 0 or a negative value returns the whole group.
	 */
	public ArrayList<Vehicle> getAll(long group, int limit) {

		ArrayList<Vehicle> vehiclesList = new ArrayList<Vehicle>();
		String selectQuery = "SELECT  *  FROM " + TABLE_VEHICLES + " WHERE " + KEY_GROUP_ID + " = " + group + 
				" ORDER BY " + KEY_TIME_STAMP + " DESC";

		if (limit > 0) {
			selectQuery = selectQuery + " LIMIT " + limit;
		}

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndex(KEY_ID);
			int year = cursor.getColumnIndex(KEY_YEAR);
			int yearCode = cursor.getColumnIndex(KEY_YEAR_CODE);
			int make = cursor.getColumnIndex(KEY_MAKE);
			int makeCode = cursor.getColumnIndex(KEY_MAKE_CODE);
			int model = cursor.getColumnIndex(KEY_MODEL);
			int modelCode = cursor.getColumnIndex(KEY_MODEL_CODE);
			int subModel = cursor.getColumnIndex(KEY_SUB_MODEL);
			int subModelCode = cursor.getColumnIndex(KEY_SUB_MODEL_CODE);
			int engine = cursor.getColumnIndex(KEY_ENGINE);
			int engineCode = cursor.getColumnIndex(KEY_ENGINE_CODE);
			int description = cursor.getColumnIndex(KEY_DESCRIPTION);
			int vin = cursor.getColumnIndex(KEY_VIN);
			int currGroup = cursor.getColumnIndex(KEY_GROUP_ID);

			do {
				Vehicle vehicle = new Vehicle();
				vehicle.setVehicleId(cursor.getInt(id));
				vehicle.setYear(cursor.getString(year));
				vehicle.setYearCode(cursor.getInt(yearCode));
				vehicle.setMake(cursor.getString(make));
				vehicle.setMakeCode(cursor.getInt(makeCode));
				vehicle.setModel(cursor.getString(model));
				vehicle.setModelCode(cursor.getInt(modelCode));
				vehicle.setSubModel(cursor.getString(subModel));
				vehicle.setSubModelCode(cursor.getInt(subModelCode));
				vehicle.setEngine(cursor.getString(engine));
				vehicle.setEngineCode(cursor.getInt(engineCode));
				vehicle.setDescription(cursor.getString(description));
				vehicle.setVin(cursor.getString(vin));
				vehicle.setGroupId(cursor.getInt(currGroup));

				vehiclesList.add(vehicle);
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Closing database connection
		db.close();

		return vehiclesList;
	}
	
	public int getTransientCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Only the count is used, so selecting just the id column keeps each fetched row small;
		// the ORDER BY has no effect on the count.
		String selectQuery = "SELECT " + KEY_ID + " FROM " + TABLE_VEHICLES + " WHERE " + KEY_GROUP_ID + 
				" = " + Globals.TRANSIENT_GROUP_ID + " ORDER BY " + KEY_TIME_STAMP;
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		int numRecords = cursor.getCount();
		
		cursor.close();
		db.close();
		return numRecords;
	}

	/**
	 * Rows go oldest timestamp first. For example, with 130 transients the 30 oldest are deleted
	 * and 100 stay.
	 */
	public void deleteOldTransients() {
		SQLiteDatabase db = this.getWritableDatabase();

		// Sorting by ascending timestamp puts the oldest rows first, so the loop deletes from that
		// end.
		String selectQuery = "SELECT " + KEY_ID + " FROM " + TABLE_VEHICLES + " WHERE " + KEY_GROUP_ID + 
				" = " + Globals.TRANSIENT_GROUP_ID + " ORDER BY " + KEY_TIME_STAMP;
		Cursor cursor = db.rawQuery(selectQuery, null);

		// delete the oldest rows until at most 100 transients remain
		int numRecords = cursor.getCount();
		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndex(KEY_ID);

			do {
				if (numRecords <= Constants.maxNumberOfTransients) {
					break;
				}
				int vehicleId = cursor.getInt(id);
				// Rows are deleted one by one by id while the cursor over the same query is still
				// open; the id read just before each delete comes from the current cursor row.
				db.delete(TABLE_VEHICLES, KEY_ID + " = " + vehicleId, null);
				numRecords--;
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
	}

	/**
	 * Always returns a Vehicle, never null. When no row has the VIN, it is a freshly constructed
	 * Vehicle with its default field values, so callers must check its contents rather than
	 * compare it against null.
	 */
	public Vehicle getVehicle(int groupId, String searchVin) {

		Vehicle vehicle = new Vehicle();
		// The lookup matches on VIN alone, ignoring case, across all groups.
		String selectQuery = "SELECT  *  FROM " + TABLE_VEHICLES + " WHERE " + KEY_VIN 
				+ " = ?" + " COLLATE NOCASE;";
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(searchVin) });

		if (cursor.moveToFirst()) {
			int id = cursor.getColumnIndex(KEY_ID);
			int year = cursor.getColumnIndex(KEY_YEAR);
			int yearCode = cursor.getColumnIndex(KEY_YEAR_CODE);
			int make = cursor.getColumnIndex(KEY_MAKE);
			int makeCode = cursor.getColumnIndex(KEY_MAKE_CODE);
			int model = cursor.getColumnIndex(KEY_MODEL);
			int modelCode = cursor.getColumnIndex(KEY_MODEL_CODE);
			int subModel = cursor.getColumnIndex(KEY_SUB_MODEL);
			int subModelCode = cursor.getColumnIndex(KEY_SUB_MODEL_CODE);
			int engine = cursor.getColumnIndex(KEY_ENGINE);
			int engineCode = cursor.getColumnIndex(KEY_ENGINE_CODE);
			int description = cursor.getColumnIndex(KEY_DESCRIPTION);
			int vin = cursor.getColumnIndex(KEY_VIN);
			int currGroup = cursor.getColumnIndex(KEY_GROUP_ID);

			// The loop writes every matching row into the same Vehicle object, so when several
			// rows share the VIN, the values of the last cursor row are the ones returned.
			do {
				vehicle.setVehicleId(cursor.getInt(id));
				vehicle.setYear(cursor.getString(year));
				vehicle.setYearCode(cursor.getInt(yearCode));
				vehicle.setMake(cursor.getString(make));
				vehicle.setMakeCode(cursor.getInt(makeCode));
				vehicle.setModel(cursor.getString(model));
				vehicle.setModelCode(cursor.getInt(modelCode));
				vehicle.setSubModel(cursor.getString(subModel));
				vehicle.setSubModelCode(cursor.getInt(subModelCode));
				vehicle.setEngine(cursor.getString(engine));
				vehicle.setEngineCode(cursor.getInt(engineCode));
				vehicle.setDescription(cursor.getString(description));
				vehicle.setVin(cursor.getString(vin));
				vehicle.setGroupId(cursor.getInt(currGroup));
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Closing database connection
		db.close();

		return vehicle;
	}
}
