package com.nordelor.bookstore.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {
	private static DownloadDao instance = null;
	private static Context appContext = null;
	private SQLiteDatabase database;
	private DownloadDbOpenHelper helper;
	
	public static synchronized DownloadDao getInstance() { 
        if (instance == null)
        	instance = new DownloadDao(appContext);
        return instance;
    }
	
	public static void init(Context context) {
		appContext = context;
	}
	
	private DownloadDao(Context context) {
		helper = new DownloadDbOpenHelper(context);
		openDatabase();
	}

    
    /**
     * Open the dl database for writing, creating it if needed.
     * 
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    private DownloadDao openDatabase() throws SQLException {
    	database = helper.getWritableDatabase();
        return this;
    }

	/**
     * Create a new dl. If the new dl is successfully created return the new
     * rowId, otherwise return a -1 to indicate failure.
     * 
     * @return rowId or -1 if failed
     */
    public long insertDownload(String url, int startPos, String path) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DownloadDbOpenHelper.KEY_DL_URL, startPos == startPos ? url : url);
        initialValues.put(DownloadDbOpenHelper.KEY_DL_STARTPOS, startPos);
        initialValues.put(DownloadDbOpenHelper.KEY_DL_STATE, 0);
        initialValues.put(DownloadDbOpenHelper.KEY_DL_PATH, path);
        initialValues.put(DownloadDbOpenHelper.KEY_DL_CANRESUME, false);
        return database.insert(DownloadDbOpenHelper.TABLE_NAME, null, initialValues);
    }
    
    private String escapeSql(String str) {
    	return str.replace("\'", "\'\'").replace('\u0000', ' ');
    }
    
    /**
     * Delete the dls with the given url
     * 
     * @return true if deleted, false otherwise
     */
    public boolean deleteByUrl(String url) {
    	String newUrl = escapeSql(url);
        return database.delete(DownloadDbOpenHelper.TABLE_NAME, DownloadDbOpenHelper.KEY_DL_URL + "=" + "'" + newUrl + "'", null) > 0;
    }

    /**
     * Return a Cursor over the list of all dls in the database, newest first
     * 
     * @return Cursor over all dls
     */
    public Cursor queryAll() {
        return database.query(DownloadDbOpenHelper.TABLE_NAME, new String[] {DownloadDbOpenHelper.KEY_DL_ID, 
        	DownloadDbOpenHelper.KEY_DL_URL, DownloadDbOpenHelper.KEY_DL_STARTPOS,
        	DownloadDbOpenHelper.KEY_DL_ENDPOS, DownloadDbOpenHelper.KEY_DL_STATE,
        	DownloadDbOpenHelper.KEY_DL_PATH,DownloadDbOpenHelper.KEY_DL_CANRESUME}, null, null, null, null, DownloadDbOpenHelper.KEY_DL_ID + " DESC");
    }

    /**
     * Return a Cursor over the dls with the given url
     * 
     * @return Cursor over matching dls
     */
    public Cursor queryByUrl(String url) throws SQLException {
		String newUrl = escapeSql(url);
        Cursor tmp = database.query(true, DownloadDbOpenHelper.TABLE_NAME, new String[] {
        	DownloadDbOpenHelper.KEY_DL_ID, 
        	DownloadDbOpenHelper.KEY_DL_URL, DownloadDbOpenHelper.KEY_DL_STARTPOS,
        	DownloadDbOpenHelper.KEY_DL_ENDPOS, DownloadDbOpenHelper.KEY_DL_STATE,
        	DownloadDbOpenHelper.KEY_DL_PATH,DownloadDbOpenHelper.KEY_DL_CANRESUME
        	},
        	DownloadDbOpenHelper.KEY_DL_URL + "=" + "'" + newUrl + "'", null,
                    null, null, null, null);
        return tmp;
    }

    public boolean updateStartPosAndState(String url, long startPos, int state) {
    	String newUrl = escapeSql(url);
        ContentValues args = new ContentValues();
        args.put(DownloadDbOpenHelper.KEY_DL_STARTPOS, startPos);
        args.put(DownloadDbOpenHelper.KEY_DL_STATE, state);
        return database.update(DownloadDbOpenHelper.TABLE_NAME, args, 
        		DownloadDbOpenHelper.KEY_DL_URL + "=" + "\'" + newUrl + "\'", null) > 0;
    }
    
    public boolean updateEndPos(String url, long endPos) {
    	String newUrl = escapeSql(url);
        ContentValues args = new ContentValues();
        args.put(DownloadDbOpenHelper.KEY_DL_ENDPOS, endPos);
        return database.update(DownloadDbOpenHelper.TABLE_NAME, args, DownloadDbOpenHelper.KEY_DL_URL + "=" + "\'" + newUrl + "\'", null) > 0;
    }

    public boolean updateCanResume(String url, boolean canResume) {
        String newUrl = escapeSql(url);
        ContentValues args = new ContentValues();
        args.put(DownloadDbOpenHelper.KEY_DL_CANRESUME, canResume);
        return database.update(DownloadDbOpenHelper.TABLE_NAME, args, DownloadDbOpenHelper.KEY_DL_URL + "=" + "\'" + newUrl + "\'", null) > 0;
    }

    
    public boolean updateType(String url, int type) {
    	String newUrl = escapeSql(url);
        ContentValues args = new ContentValues();
        args.put(DownloadDbOpenHelper.DL_TYPE, type);
        return database.update(DownloadDbOpenHelper.TABLE_NAME, args, DownloadDbOpenHelper.KEY_DL_URL + "=" + "\'" + newUrl + "\'", null) > 0;
    }

    public boolean updateState(String url, int state) {
    	String newUrl = escapeSql(url);
        ContentValues args = new ContentValues();
        args.put(DownloadDbOpenHelper.KEY_DL_STATE, state);
        return database.update(DownloadDbOpenHelper.TABLE_NAME, args, DownloadDbOpenHelper.KEY_DL_URL + "=" + "\'" + newUrl + "\'", null) > 0;
    }
}
