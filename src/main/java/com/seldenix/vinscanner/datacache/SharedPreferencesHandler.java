package com.seldenix.vinscanner.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Key/value rows of the shared_preferences table that GroupDbHandler creates in the same
 * database. Every method opens its own connection and closes it before returning.
 */
public class SharedPreferencesHandler extends GroupDbHandler {

	private static final String TABLE_PREFS = "shared_preferences";
	private static final String KEY_PREF_ID = "id";
	private static final String KEY_KEY = "key";
	private static final String KEY_VALUE = "value";

	public SharedPreferencesHandler(Context context) {
		super(context);
	}

	/** Returns the id of the row with this key, or -1 if none. */
	public int exists(String key) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + KEY_PREF_ID + " FROM " + TABLE_PREFS + " WHERE " + KEY_KEY + " = ?",
				new String[] { key });
		int retVal = -1;
		if (cursor.moveToFirst()) {
			retVal = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return retVal;
	}

	public long insert(String key, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_KEY, key);
		values.put(KEY_VALUE, value);
		long retVal = db.insert(TABLE_PREFS, null, values);
		db.close();
		return retVal;
	}

	public void updateValue(int id, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_VALUE, value);
		db.update(TABLE_PREFS, values, KEY_PREF_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	/** Returns the value stored under this key, or null if none. */
	public String getValue(String key) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + KEY_VALUE + " FROM " + TABLE_PREFS + " WHERE " + KEY_KEY + " = ?",
				new String[] { key });
		String value = null;
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return value;
	}

	public void delData(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PREFS, KEY_KEY + " = ?", new String[] { key });
		db.close();
	}
}
