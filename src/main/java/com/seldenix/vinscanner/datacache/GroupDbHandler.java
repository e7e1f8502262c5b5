/*
 * Owns the SQLite database named vin_scanner at schema version 2 through SQLiteOpenHelper, and
 * runs queries on its groups table. onCreate builds the groups, server_vehicles and
 * shared_preferences tables, so the vehicle and preference data live in this same database file.
 * Each query method opens its own connection, reads or writes, then closes the cursor and database
 * before returning, so no connection is held between calls. Lookups that find no row fall back to
 * -1, an empty list, an unfilled Group or null, depending on the method.
 */
package com.seldenix.vinscanner.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class GroupDbHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
 
    // Database Name
    private static final String DATABASE_NAME = "vin_scanner";
 
    // Groups table name
    protected static final String TABLE_GROUPS = "groups";
 
    // Groups Table Columns names
    protected static final String KEY_ID = "group_id";
    protected  static final String KEY_NAME = "group_name";
    /**
     * Written only by add in this class; the insert overloads leave source null.
     */
    protected static final String KEY_SOURCE = "source";
    protected static final String KEY_EXTRA = "extra";
    
 
    public GroupDbHandler(Context context) {
        // The null CursorFactory selects the default cursors. Raising DATABASE_VERSION is what
        // makes SQLiteOpenHelper call onUpgrade on a database that already exists.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// group_id is AUTOINCREMENT, so SQLite never hands out an id again after its row is
    	// deleted.
    	String CREATE_TABLE_GROUPS = "CREATE TABLE " + TABLE_GROUPS + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAME + " TEXT, "
                + KEY_SOURCE + " TEXT," + KEY_EXTRA +" TEXT " + " )";
        db.execSQL(CREATE_TABLE_GROUPS);
        
        // year, make, model, sub-model and engine codes are stored as TEXT here. The declared type
        // LONG matches none of SQLite's affinity keywords, so timestamp takes NUMERIC affinity.
        String CREATE_TABLE_SERVER_VEHICLES = "CREATE TABLE " + "server_vehicles" + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ "year" + " TEXT,"
        		+ "year_code" + " TEXT,"
                + "make" + " TEXT,"
                + "make_code" + " TEXT,"
                + "model" + " TEXT,"
                + "model_code" + " TEXT,"
                + "sub_model" + " TEXT,"
                + "sub_model_code" + " TEXT,"
        		+ "engine" + " TEXT,"
       		+ "engine_code" + " TEXT,"
        		+ "description" + " TEXT,"
        		+ "vin" + " TEXT,"
        		+ "group_id" + " INTEGER,"
        		+ "timestamp" + " LONG "
                + " )";
        
        
        
        db.execSQL(CREATE_TABLE_SERVER_VEHICLES);
        
        String CREATE_TABLE_SHARED_PREFS = "CREATE TABLE " + "shared_preferences" + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ "key" + " TEXT,"
        		+ "value" + " TEXT "
                + " )";
        
        
        
        db.execSQL(CREATE_TABLE_SHARED_PREFS);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "shared_preferences");
 
        
 
        // Create tables again
 
        String CREATE_TABLE_SHARED_PREFS = "CREATE TABLE " + "shared_preferences" + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        		+ "key" + " TEXT,"
        		+ "value" + " TEXT "
                + " )";
        
        
        
        // On any version change only shared_preferences is dropped and rebuilt, so its rows are
        // lost. groups and server_vehicles keep both their data and their schema.
        db.execSQL(CREATE_TABLE_SHARED_PREFS);
    }
    
 
    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    public void clearAll() {
    	// Removes every group row but leaves server_vehicles and shared_preferences alone, so
    	// vehicle rows keep their old group_id values.
    	SQLiteDatabase db = this.getWritableDatabase();
    	String query = "DELETE FROM " + TABLE_GROUPS;
    	db.execSQL(query);
    	db.close();
    }
    
    // Checks if the given group name exists in the table
    public int exists(String name) {
    	// name is bound as an argument rather than spliced into the SQL. String.valueOf turns a
    	// null name into the text "null", so that call matches only a group literally named so.
    	// When names repeat, the first matching row's id is returned, and -1 when none match.
    	String selectQuery = "SELECT  " + KEY_ID + " FROM " + TABLE_GROUPS + " WHERE " + KEY_NAME + " = ?";
    	SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name) });
        int retVal = -1;
        if (cursor.moveToFirst()) {
        	retVal = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return retVal;
    }

    // Adding new group
    public long insert(String name) {
    	// SQLite assigns group_id here. The return is the new row id, or -1 if
    	// SQLiteDatabase.insert fails.
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);

        // Inserting Row
        long retVal = db.insert(TABLE_GROUPS, null, values);
        db.close(); // Closing database connection
        return retVal;
    }
    
	public long insert(int id, String name) {
		// group_id is supplied by the caller. If that id is already taken, the primary key
		// conflict makes insert return -1 and no row changes.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_NAME, name);

		// Inserting Row
		long retVal = db.insert(TABLE_GROUPS, null, values);
		db.close(); // Closing database connection
		return retVal;
	}
    
	public long insert(int id, String name, String extra) {
		// Same explicit-id rule as the two-argument insert, also storing extra; source stays null.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_NAME, name);
		values.put(KEY_EXTRA, extra);

		// Inserting Row
		long retVal = db.insert(TABLE_GROUPS, null, values);
		db.close(); // Closing database connection
		return retVal;
	}
    
    public long add(int id, String name, String source, String extra) {
    	// The only method here that fills every column, source included; a duplicate id makes it
    	// return -1.
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_NAME, name);
        values.put(KEY_SOURCE, source);
        values.put(KEY_EXTRA, extra);

        // Inserting Row
        long retVal = db.insert(TABLE_GROUPS, null, values);
        db.close(); // Closing database connection
        return retVal;
    }
    
    public ArrayList<Group> getGroupList() {
    	ArrayList<Group> groupList = new ArrayList<Group>();
    	String selectQuery = "SELECT  * " + " FROM " + TABLE_GROUPS;
    	SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
        	// Column indexes are resolved once before the loop. On an empty table moveToFirst
        	// fails and an empty list is returned.
        	int idCol = cursor.getColumnIndex(KEY_ID);
        	int nameCol = cursor.getColumnIndex(KEY_NAME);
        	int sourceCol = cursor.getColumnIndex(KEY_SOURCE);
        	int extraCol = cursor.getColumnIndex(KEY_EXTRA);
        	
            do {
            	Group item = new Group();
                item.setGroupId(cursor.getInt(idCol));
                item.setGroupName(cursor.getString(nameCol));
                item.setSource(cursor.getString(sourceCol));
                item.setExtra(cursor.getString(extraCol));
                // Adding item to list
                groupList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return groupList;
    }
    
    public Group getGroup(int id)  {
    	Group group = new Group();
    	// The int id is concatenated into the SQL, so id 7 gives "WHERE group_id = 7". With no
    	// match the Group is returned just as constructed, with no setter applied.
    	String selectQuery = "SELECT  * " + " FROM " + TABLE_GROUPS + " WHERE "
                + KEY_ID + " = " + id;
    	SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // fill the group from the first matching row
        if (cursor.moveToFirst()) {
        	int idCol = cursor.getColumnIndex(KEY_ID);
        	int nameCol = cursor.getColumnIndex(KEY_NAME);
        	int sourceCol = cursor.getColumnIndex(KEY_SOURCE);
        	int extraCol = cursor.getColumnIndex(KEY_EXTRA);
        	
            group.setGroupId(cursor.getInt(idCol));
            group.setGroupName(cursor.getString(nameCol));
            group.setSource(cursor.getString(sourceCol));
            group.setExtra(cursor.getString(extraCol));
        }
		cursor.close();
		db.close();
		return group;
    }
    
    public String getGroupName(int id) {
    	String selectQuery = "SELECT  " + KEY_NAME + " FROM " + TABLE_GROUPS + " WHERE "
                + KEY_ID + " = " + id;
    	SQLiteDatabase db = this.getReadableDatabase();
    	// Stays null when no group has this id.
    	String groupName = null;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // read the name from the first matching row
        if (cursor.moveToFirst()) {
            groupName = cursor.getString(0);
        }
		cursor.close();
		db.close();
		return groupName;
    }

    public long updateGroups(int groupId, String name, String extra) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_EXTRA, extra);

        // updating row
        db.update(TABLE_GROUPS, values, KEY_ID + " = " + groupId, null);
        db.close(); // Closing database connection
        return 0;
    }

}
