/*
 * Keeps account and fish state in a SQLite database with one table each, keyed by integer id. Each
 * public static method opens a fresh helper, does one operation and closes it, so callers hold no
 * open handle. getRecord and setRecord choose the table from the runtime class of the Record,
 * copying between its public fields and the columns in the matching projection. An SQLiteException
 * is logged and becomes -1 or false instead of being thrown.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/** Debug Log **/
	private static final String TAG = "DatabaseHelper";
	private static final boolean LOGD = false;
	
	/** Database Id **/
	private static final String DATABASE_NAME = "aquarium.db";
	private static final int DATABASE_VERSION = 1;
	
	/** Table **/
	public static final int TABLE_ACCOUNT_ID = 1;
	private static final String TABLE_ACCOUNT = "account";
	/**
	 * The order must match the INDEX_ACCOUNT constants, because getRecord reads columns by
	 * position.
	 */
	private static final String[] PROJECTION_ACCOUNT = {
		"accountId",
		"accountMoney",
		"accountFish",
		"accountFood"
	};
	private static final int INDEX_ACCOUNT_ID = 0;
	private static final int INDEX_ACCOUNT_MONEY = 1;
	private static final int INDEX_ACCOUNT_FISH = 2;
	private static final int INDEX_ACCOUNT_FOOD = 3;
	private static final String FIELD_ACCOUNT_ID = "accountId";
	private static final String FIELD_ACCOUNT_MONEY = "accountMoney";
	private static final String FIELD_ACCOUNT_FISH = "accountFish";
	private static final String FIELD_ACCOUNT_FOOD = "accountFood";
	
	public static final int TABLE_FISH_ID = 2;
	private static final String TABLE_FISH = "fish";
	/**
	 * The order must match the INDEX_FISH constants, and inserting a name here would shift every
	 * later field that getRecord reads by position.
	 */
	private static final String[] PROJECTION_FISH = {	
		"fishId",
		"fishType",
		"fishSize",
		"fishEnergy",
		"fishFood",
		"fishUpdateTime",
		"fishTouthCount",
		"fishHavingBaby",
		"fishBabyTime",
		"fishBaby",
	};
	private static final int INDEX_FISH_ID = 0;
	private static final int INDEX_FISH_TYPE = 1;
	private static final int INDEX_FISH_SIZE = 2;
	private static final int INDEX_FISH_ENERGY = 3;
	private static final int INDEX_FISH_FOOD = 4;
	private static final int INDEX_FISH_UPDATETIME = 5;
	private static final int INDEX_FISH_TOUCHCOUNT = 6;
	private static final int INDEX_FISH_HAVINGBABY = 7;
	private static final int INDEX_FISH_BABYTIME = 8;
	private static final int INDEX_FISH_BABY = 9;
	private static final String FIELD_FISH_ID = "fishId";
	private static final String FIELD_FISH_TYPE = "fishType";
	private static final String FIELD_FISH_SIZE = "fishSize";
	private static final String FIELD_FISH_ENERGY = "fishEnergy";
	private static final String FIELD_FISH_FOOD = "fishFood";
	private static final String FIELD_FISH_UPDATETIME = "fishUpdateTime";
	/**
	 * Existing tables were created with this exact column name, so changing the string would break
	 * every query against them.
	 */
	private static final String FIELD_FISH_TOUCHCOUNT = "fishTouthCount";
	private static final String FIELD_FISH_HAVINGBABY = "fishHavingBaby";
	private static final String FIELD_FISH_BABYTIME = "fishBabyTime";
	private static final String FIELD_FISH_BABY = "fishBaby";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {// This is used for creating the database for the first time.
		// Both id columns are INTEGER PRIMARY KEY, so each id holds at most one row per table.
		db.execSQL("CREATE TABLE " + TABLE_ACCOUNT +
				" (" + FIELD_ACCOUNT_ID + " INTEGER PRIMARY KEY," +
				FIELD_ACCOUNT_MONEY + " INTEGER," +
				FIELD_ACCOUNT_FISH + " INTEGER," +
				FIELD_ACCOUNT_FOOD + " INTEGER" +
				");");
		
		db.execSQL("CREATE TABLE " + TABLE_FISH +
				" (" + FIELD_FISH_ID + " INTEGER PRIMARY KEY," +
				FIELD_FISH_TYPE + " INTEGER," +
				FIELD_FISH_SIZE + " FLOAT," +
				FIELD_FISH_ENERGY + " FLOAT," +
				FIELD_FISH_FOOD + " INTEGER," +
				FIELD_FISH_UPDATETIME + " INTEGER," +
				FIELD_FISH_TOUCHCOUNT + " INTEGER," + 
				FIELD_FISH_HAVINGBABY + " INTEGER,"+ 
				FIELD_FISH_BABYTIME + " INTEGER,"+ 
				FIELD_FISH_BABY + " INTEGER"+
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionCurrent, int versionUpgrade) {//This is used for maintaining the database if the version has been updated.
		// Tables are dropped and recreated, losing all rows, only when the stored version is not
		// 1, so a version-1 database is kept as it is.
		if (versionCurrent != 1) {// Drop all tables and create new empty tables
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FISH);
			onCreate(db);
		}
	}
	
	//
	// Methods
	//
	private long insertRecord(int tableId, int recordId) {
		// Stays -1 when the table id is unknown, when the id already exists and the primary key
		// rejects the row, or when SQLite fails, and otherwise becomes the new row id.
		long ret = -1;
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			switch (tableId) {
			case TABLE_ACCOUNT_ID: 
				values.put(FIELD_ACCOUNT_ID, recordId);			
				values.put(FIELD_ACCOUNT_MONEY, 0);			
				values.put(FIELD_ACCOUNT_FISH, 0);			
				values.put(FIELD_ACCOUNT_FOOD, 0);			
				ret = db.insert(TABLE_ACCOUNT, null, values);
				break;
			case TABLE_FISH_ID:
				// A new fish row starts with type -1, size 1.0 and energy 1.0, with every counter
				// and time at 0.
				values.put(FIELD_FISH_ID, recordId);			
				values.put(FIELD_FISH_TYPE, -1);			
				values.put(FIELD_FISH_SIZE, 1.0f);			
				values.put(FIELD_FISH_ENERGY, 1.0f);			
				values.put(FIELD_FISH_FOOD, 0);			
				values.put(FIELD_FISH_UPDATETIME, 0);	
				values.put(FIELD_FISH_TOUCHCOUNT, 0);	
				values.put(FIELD_FISH_HAVINGBABY, 0);	
				values.put(FIELD_FISH_BABYTIME, 0);	
				values.put(FIELD_FISH_BABY, 0);					
				ret = db.insert(TABLE_FISH, null, values);
				break;
			}
		} catch (SQLiteException ex) {
			Log.e(TAG, "Could not insert record to database", ex);
		}
		
		return ret;
	}
	
	/**
	 * Opens a helper for this one insert and closes it at once, discarding the row id so callers
	 * cannot tell whether the insert happened.
	 */
	public static void insertRecord(Context context, int tableId, int recordId) {
    	DatabaseHelper db = new DatabaseHelper(context);
    	if (db != null) {
    		db.insertRecord(tableId, recordId);
    		db.close();
    	}
	}

	private void deleteRecord(int tableId, int recordId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String where = "";
			// Ids are formatted with %d under Locale.US so the where clause holds plain ASCII
			// digits, and an unknown table id deletes nothing.
			switch (tableId) {
			case TABLE_ACCOUNT_ID:
				where = String.format(Locale.US, "%s=%d", FIELD_ACCOUNT_ID, recordId);
				db.delete(TABLE_ACCOUNT, where, null);
				break;
			case TABLE_FISH_ID:
				where = String.format(Locale.US, "%s=%d", FIELD_FISH_ID, recordId);
				db.delete(TABLE_FISH, where, null);
				break;
			}
		} catch (SQLiteException ex) {
			Log.e(TAG, "Could not delete record from database", ex);
		}
	}
	
	public static void deleteRecord(Context context, int tableId, int recordId) {
    	DatabaseHelper db = new DatabaseHelper(context);
    	if (db != null) {
    		db.deleteRecord(tableId, recordId);
    		db.close();
    	}
	}
	
	/**
	 * Returns true only when the row whose id equals record.id was found and copied; another
	 * Record subclass, a missing row or an SQLiteException gives false.
	 */
	private boolean getRecord(Record record) {
		boolean ret = false;
		
		int tableId;
		String table;
		String[] projection;
		String field;
		if (record instanceof Account) {
			tableId = TABLE_ACCOUNT_ID;
			table = TABLE_ACCOUNT;
			projection = PROJECTION_ACCOUNT;
			field = FIELD_ACCOUNT_ID;
		} else if (record instanceof FishRecord) {
			tableId = TABLE_FISH_ID;
			table = TABLE_FISH;
			projection = PROJECTION_FISH;
			field = FIELD_FISH_ID;
		} else {
			return ret;
		}
		
		String selection = String.format(Locale.US, "%s=%d", field, record.id);
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			c = db.query(table, projection, selection, null, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					switch (tableId) {
					case TABLE_ACCOUNT_ID:
						Account acc = ((Account)record);
						acc.id = c.getInt(INDEX_ACCOUNT_ID);
						acc.money = c.getInt(INDEX_ACCOUNT_MONEY);
						acc.fish = c.getInt(INDEX_ACCOUNT_FISH);
						acc.food = c.getInt(INDEX_ACCOUNT_FOOD);
						ret = true;
						break;
					case TABLE_FISH_ID:
						FishRecord fish = ((FishRecord)record);
						fish.id = c.getInt(INDEX_FISH_ID);
						fish.type = c.getInt(INDEX_FISH_TYPE);
						fish.size = c.getFloat(INDEX_FISH_SIZE);
						fish.energy = c.getFloat(INDEX_FISH_ENERGY);
						fish.food = c.getInt(INDEX_FISH_FOOD);
						fish.updateTime = c.getLong(INDEX_FISH_UPDATETIME);
						fish.touchCount = c.getInt(INDEX_FISH_TOUCHCOUNT);
						fish.havingBaby = c.getInt(INDEX_FISH_HAVINGBABY);
						fish.babyTime = c.getLong(INDEX_FISH_BABYTIME);
						fish.baby = c.getInt(INDEX_FISH_BABY);
						ret = true;
						break;
					}
				}
			}
		} catch (SQLiteException ex) {
			Log.e(TAG, "Could not get value from database", ex);
		} finally {
			// Closing in finally releases the cursor even when the query or a read throws.
			if (c != null)
				c.close();
		}
		
		return ret;
	}
	
	public static boolean getRecord(Context context, Record record, int recordId) {
		boolean ret = false;
		
		// Clearing first means that on false the record holds defaults with the requested id
		// instead of stale data.
		record.clear();
    	record.id = recordId;
    	DatabaseHelper db = new DatabaseHelper(context);
    	if (db != null) {
    		ret = db.getRecord(record);
    		db.close();
     	}
    	
    	return ret;
	}
	
	/**
	 * Writes all fields as the row with the record's id: a query checks for that row, an empty
	 * result leads to an insert, and an existing row is replaced whole. For example, saving fish
	 * id 1 on a fresh database inserts it, and saving it again replaces it.
	 */
	private boolean setRecord(Record record) {
		boolean ret = false;
		
		int tableId;
		String table;
		String[] projection;
		String field;
		if (record instanceof Account) {
			tableId = TABLE_ACCOUNT_ID;
			table = TABLE_ACCOUNT;
			projection = PROJECTION_ACCOUNT;
			field = FIELD_ACCOUNT_ID;
		} else if (record instanceof FishRecord) {
			tableId = TABLE_FISH_ID;
			table = TABLE_FISH;
			projection = PROJECTION_FISH;
			field = FIELD_FISH_ID;
		} else {
			return ret;
		}
		
		String selection = String.format(Locale.US, "%s=%d", field, record.id);
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			c = db.query(table, projection, selection, null, null, null, null, null);
			
			ContentValues values = new ContentValues();
			switch (tableId) {
			case TABLE_ACCOUNT_ID:
				Account acc = ((Account)record);
				values.put(FIELD_ACCOUNT_ID, acc.id);			
				values.put(FIELD_ACCOUNT_MONEY, acc.money);			
				values.put(FIELD_ACCOUNT_FISH, acc.fish);			
				values.put(FIELD_ACCOUNT_FOOD, acc.food);			
				// Only an absent row is inserted here, and the existing-row case is handled by the
				// replace after the switch.
				if (c == null || c.getCount() <= 0) {
					long l = db.insert(table, null, values);
					if (l >= 0)
						ret = true;
				}
				break;
			case TABLE_FISH_ID:
				FishRecord fish = ((FishRecord)record);
				values.put(FIELD_FISH_ID, fish.id);			
				values.put(FIELD_FISH_TYPE, fish.type);			
				values.put(FIELD_FISH_SIZE, fish.size);			
				values.put(FIELD_FISH_ENERGY, fish.energy);			
				values.put(FIELD_FISH_FOOD, fish.food);			
				values.put(FIELD_FISH_UPDATETIME, fish.updateTime);	
				values.put(FIELD_FISH_TOUCHCOUNT, fish.touchCount);	
				values.put(FIELD_FISH_HAVINGBABY, fish.havingBaby);	
				values.put(FIELD_FISH_BABYTIME, fish.babyTime);	
				values.put(FIELD_FISH_BABY, fish.baby);	
				// insert (if it is first time)
				if (c == null || c.getCount() <= 0) {
					long l = db.insert(table, null, values);
					if (l >= 0)
						ret = true;
				}
				break;
			}
			// Runs after the switch for both tables, and is skipped right after an insert because
			// that cursor was empty.
			if (c != null && c.moveToFirst()) {
				db.replaceOrThrow(table, null, values);
				ret = true;
			}
		} catch (SQLiteException ex) {
			Log.e(TAG, "Could not set value to database", ex);
		} finally {
			if (c != null)
				c.close();
		}
		
		return ret;
	}
	
	public static boolean setRecord(Context context, Record record) {
		boolean ret = false;
		
    	DatabaseHelper db = new DatabaseHelper(context);
    	if (db != null) {
    		ret = db.setRecord(record);
    		db.close();
     	}
    	
    	return ret;
	}
	
	//
	// Inner Class
	//
	public static class Record {
		/**
		 * -1 marks a record not tied to a row, and getRecord sets the real id before querying.
		 */
		public int id = -1;
		
		public void clear() {
			id = -1;
		}
	}
	
	/**
	 * Mirrors one account row, and clear resets every field to 0 and the id to -1.
	 */
	public static class Account extends Record {
		public int money = 0;
		public int fish = 0;
		public int food = 0;
		
		@Override
		public void clear() {
			super.clear();
			money = 0;
			fish = 0;
			food = 0;
		}
		
	}
	
	public static class FishRecord extends Record {
		public int type = -1;
		public float size = 1.0f;
		/**
		 * clear restores these defaults: energy starts at 0.97 here while insertRecord writes 1.0,
		 * and updateTime takes the current time while an inserted row stores 0.
		 */
		public float energy = 0.97f;
		public int food = 0;
		public long updateTime = System.currentTimeMillis();
		public int touchCount = 0;
		public int havingBaby = 0;
		public long babyTime = 0;
		public int baby = 0;
		
		@Override
		public void clear() {
			super.clear();
			type = -1;
			size = 1.0f;
			energy = 0.97f;
			food = 0;
			updateTime = System.currentTimeMillis();
			touchCount = 0;
			havingBaby = 0;
			babyTime = 0;
			baby = 0;
		}	
	}
}
