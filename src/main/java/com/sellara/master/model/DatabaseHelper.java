/*
 * Keeps beacon messages in one SQLite table, InfoBeacon, where the messageid column, not the
 * autoincrement id, is the key every update, delete and lookup matches on. addInfoBeacon writes a
 * new row with flag "0", updateInfoBeacon rewrites the content, and updateShowNotification changes
 * only the flag. The readers build their result from the last matching row in cursor order, and
 * return an empty string or a blank InfoBeacon when no row matches. Raising the version drops and
 * recreates the table.
 */
package com.sellara.master.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing installs, which
     * throws away every stored message.
     */
    private static final int DATABASE_VERSION = 1;

	/**
	 * File name of the database; because it is a non-final static, a new value only affects
	 * helpers constructed afterwards.
	 */
	public static String DATABASE_NAME = "BEACON_DB";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

    // Table InfoBeacon
    private static final String TABLE_InfoBeacon = "InfoBeacon";

    private static final String TABLE_SendID = "SendID";

    /**
     * Match key for updates, deletes and reads; the schema does not declare it unique, so several
     * rows can share one value.
     */
    private static final String KEY_ID_SendID = "messageid";

    // InfoBeacon columns
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_LINK = "link";
    private static final String KEY_ISINTERNAL = "isInternal";
    private static final String KEY_FROMTIME = "fromtime";
    private static final String KEY_ENDTIME = "endtime";
    private static final String KEY_NOW_TIME = "nowtime";
    private static final String KEY_FLAG = "flag";

    /**
     * Every column except id is TEXT, so times and flags are stored and returned as strings.
     */
    private static final String CREATE_TABLE_INFO_BEACON = "CREATE TABLE "
            + TABLE_InfoBeacon + "(" + KEY_ID + " integer primary key  autoincrement  ,"
            + KEY_TITLE + " TEXT ," + KEY_MESSAGE + " TEXT," + KEY_LINK
            + " TEXT ," + KEY_ISINTERNAL + " TEXT," + KEY_FROMTIME
            + " TEXT ," + KEY_ENDTIME + " TEXT,"
            + KEY_ID_SendID + " TEXT  ,"
            + KEY_NOW_TIME + " TEXT ," + KEY_FLAG + " TEXT );";


    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables

        db.execSQL(CREATE_TABLE_INFO_BEACON);

    }

    /**
     * Drop-then-recreate rather than migration: old rows are lost, and onCreate must follow so the
     * table exists again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_InfoBeacon + "'");
        // create new tables
        onCreate(db);
    }

    /**
     * Always inserts, without checking messageid, so adding the same message twice leaves two rows
     * that later updates and deletes both hit.
     */
    public void addInfoBeacon(InfoBeacon infoBeacon) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_TITLE, infoBeacon.title);
        values.put(KEY_MESSAGE, infoBeacon.message);
        values.put(KEY_LINK, infoBeacon.link);
        values.put(KEY_ISINTERNAL, infoBeacon.isInternal);
        values.put(KEY_FROMTIME, infoBeacon.fromtime);
        values.put(KEY_ENDTIME, infoBeacon.endtime);
        values.put(KEY_ID_SendID, infoBeacon.sendid);
        values.put(KEY_NOW_TIME, infoBeacon.nowtime);
        // The stored flag always starts at "0", whatever infoBeacon.flag holds;
        // updateShowNotification changes it later.
        values.put(KEY_FLAG, "0");

        // Inserting Row
        db.insert(TABLE_InfoBeacon, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Rewrites every column except id and flag on all rows whose messageid equals
     * infoBeacon.sendid, so a flag already set survives; if no row matches, nothing is inserted.
     */
    public void updateInfoBeacon(InfoBeacon infoBeacon) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_TITLE, infoBeacon.title);
        values.put(KEY_MESSAGE, infoBeacon.message);
        values.put(KEY_LINK, infoBeacon.link);
        values.put(KEY_ISINTERNAL, infoBeacon.isInternal);
        values.put(KEY_FROMTIME, infoBeacon.fromtime);
        values.put(KEY_ENDTIME, infoBeacon.endtime);
        values.put(KEY_ID_SendID, infoBeacon.sendid);
        values.put(KEY_NOW_TIME, infoBeacon.nowtime);

        // String.valueOf turns a null sendid into the text "null", so only rows storing that
        // literal text would match.
        db.update(TABLE_InfoBeacon, values, KEY_ID_SendID + " = ?",
                new String[]{String.valueOf(infoBeacon.sendid)});

        db.close(); // Closing database connection
    }

	/**
	 * Sets flag on every row with the given messageid; for example, passing "42" and "1" marks all
	 * rows for message 42 with "1".
	 */
	public void updateShowNotification(String sendid,String flag) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

        values.put(KEY_FLAG, flag);
        db.update(TABLE_InfoBeacon, values, KEY_ID_SendID + " = ?", new String[] { String.valueOf(sendid) });

		db.close(); // Closing database connection
	}

    /**
     * Removes every row with this messageid; zero matches is a no-op.
     */
    public void deleteBeacon(String sendid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_InfoBeacon, KEY_ID_SendID + " = ?", new String[]{String.valueOf(sendid)});
    }

    /**
     * Starts from an empty InfoBeacon, so when no row matches every field of the result stays null
     * rather than the method returning null.
     */
    public InfoBeacon getInfoBeacon(String messageid) {

        InfoBeacon infoBeacon = new InfoBeacon();

        SQLiteDatabase db = this.getWritableDatabase();

        // limit 1 means the loop below copies at most one row.
        String query = "SELECT * FROM " + TABLE_InfoBeacon
                + " WHERE  " + KEY_ID_SendID + " = ? limit 1";

        Cursor c = db.rawQuery(query, new String[]{String.valueOf(messageid)});
        if (c != null) {
            while (c.moveToNext()) {
                infoBeacon.title = c
                        .getString(c.getColumnIndex(KEY_TITLE));
                infoBeacon.message = c.getString(c
                        .getColumnIndex(KEY_MESSAGE));
                infoBeacon.link = c.getString(c
                        .getColumnIndex(KEY_LINK));
                infoBeacon.isInternal = c.getString(c
                        .getColumnIndex(KEY_ISINTERNAL));
                infoBeacon.fromtime = c.getString(c
                        .getColumnIndex(KEY_FROMTIME));
                infoBeacon.endtime = c
                        .getString(c.getColumnIndex(KEY_ENDTIME));
                infoBeacon.sendid = c.getString(c
                        .getColumnIndex(KEY_ID_SendID));
                infoBeacon.nowtime = c
                        .getString(c.getColumnIndex(KEY_NOW_TIME));
                infoBeacon.flag = c.getString(c
                        .getColumnIndex(KEY_FLAG));
            }
            c.close();
        }
        return infoBeacon;
    }

    /**
     * Returns the stored messageid itself, so it works as an existence test: getSendId("42") gives
     * "42" if a row exists and "" otherwise.
     */
    public String getSendId(String messageid) {
        String messid = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_InfoBeacon + " WHERE  " + KEY_ID_SendID
                + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});

            while (cursor.moveToNext()) {
               messid = cursor.getString(cursor
                        .getColumnIndex(KEY_ID_SendID));
            }
        cursor.close();
        return messid;
    }

	/**
	 * Walks the whole table and keeps the value from the last row the cursor returns; on an empty
	 * table the result is "".
	 */
	public String getSendId() {
		String messid = "";
		SQLiteDatabase db = this.getWritableDatabase();

		String query = "SELECT * FROM " + TABLE_InfoBeacon;
		Cursor cursor = db.rawQuery(query, null);

		while (cursor.moveToNext()) {
			messid = cursor.getString(cursor
							.getColumnIndex(KEY_ID_SendID));
		}
		cursor.close();
		return messid;
	}

    /**
     * Returns the endtime of the last matching row, "" when none matches, or null when that row's
     * endtime column is null.
     */
    public String getEndTime(String messageid) {
        String endtime = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_InfoBeacon + " WHERE  " + KEY_ID_SendID
                + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(messageid)});

            while (cursor.moveToNext()) {
                endtime = cursor.getString(cursor
                        .getColumnIndex(KEY_ENDTIME));
            }
        cursor.close();
        return endtime;
    }
}
