/*
 * Stores how far each item was played, as a percentage keyed by an item key, in a one-table SQLite
 * database. Each static call opens a fresh helper on AppConfig.context, runs one statement and
 * closes it again, so no connection stays open between calls. AppConfig.context must be set before
 * either call.
 */
package com.dorritro.android.player.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorritro.android.player.util.AppConfig;

/**
 * The percentage played of each local item, by the item's key, in an SQLite table.
 */
public class PlayListDBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "play_percent";

	/**
	 * Private, so helpers exist only inside the static calls; the database file name and version
	 * are fixed here.
	 */
	private PlayListDBHelper(Context context) {
		super(context, "playlist.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// item_key is the primary key, which is what lets savePlayPercent overwrite an existing
		// row instead of adding a second one.
		db.execSQL("CREATE TABLE " + TABLE + " (item_key TEXT PRIMARY KEY, percent INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void savePlayPercent(String key, int percent) {
		PlayListDBHelper helper = new PlayListDBHelper(AppConfig.context);
		ContentValues values = new ContentValues();
		values.put("item_key", key);
		values.put("percent", percent);
		// With CONFLICT_REPLACE, a second save for the same key replaces the row, so each key
		// holds only its latest percent.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	/**
	 * 0 for an item never saved.
	 */
	public static int getPlayPercent(String key) {
		PlayListDBHelper helper = new PlayListDBHelper(AppConfig.context);
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT percent FROM " + TABLE + " WHERE item_key = ?", new String[] { key });
		// moveToFirst is false when no row matches the key, which is where the 0 for an unsaved
		// item comes from.
		int percent = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		helper.close();
		return percent;
	}
}
