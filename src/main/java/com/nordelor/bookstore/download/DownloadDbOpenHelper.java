/*
 * Defines the SQLite schema for download records, one table in the dl_list database, and exposes
 * the column names that queries elsewhere build on. The table is created on first open and dropped
 * and rebuilt on upgrade.
 */
package com.nordelor.bookstore.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DownloadDbOpenHelper extends SQLiteOpenHelper {
    
	public static final String KEY_DL_ID = "dl_id";
	public static final String KEY_DL_URL = "dl_url";
	public static final String KEY_DL_STARTPOS = "dl_start_pos";
	public static final String KEY_DL_ENDPOS = "dl_end_pos";
	public static final String KEY_DL_STATE = "dl_state";
	public static final String KEY_DL_PATH = "dl_path";
	public static final String KEY_DL_OTHERINFO = "dl_other_info";
	public static final String DL_TYPE = "dl_type";
	public static final String KEY_DL_CANRESUME = "dl_canresume";
	
	private static final String DATABASE_NAME = "dl_list";
	public static final String TABLE_NAME = "dl_infos";
	/**
	 * Raising this number makes onUpgrade drop the table, losing every stored download.
	 */
	private static final int DATABASE_VERSION = 1;
	

    /**
     * URL, start position, state and the resume flag are NOT NULL, so every insert must supply
     * them; the boolean flag is stored in an integer column.
     */
    private static final String DATABASE_CREATE =
			"CREATE TABLE " + TABLE_NAME + " ( " +
			KEY_DL_ID + " integer PRIMARY KEY AUTOINCREMENT, " +
			KEY_DL_URL + " text NOT NULL, " +
			KEY_DL_STARTPOS + " integer NOT NULL, " +
			KEY_DL_ENDPOS + " integer, " +
			KEY_DL_STATE + " integer NOT NULL, " +
			KEY_DL_PATH + " text, " +
			KEY_DL_OTHERINFO + " text, " +
			DL_TYPE + " integer, " +
			KEY_DL_CANRESUME + " integer NOT NULL);";

	private static final String DATABASE_DROP = 
			"DROP TABLE IF EXISTS " + TABLE_NAME;

    DownloadDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);        
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DBAdapter", "Upgrading\u3000database\u3000from\u3000version\u3000" + oldVersion + "\u3000to\u3000" + newVersion
                + ",\u3000which\u3000will\u3000destroy\u3000all\u3000old\u3000data");
        // Dropping before onCreate clears the existing table, which CREATE TABLE would otherwise
        // fail on.
        db.execSQL(DATABASE_DROP);
        onCreate(db);
    }
}
