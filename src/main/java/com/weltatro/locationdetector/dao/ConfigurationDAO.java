/*
 * Keeps one current configuration for the app in an SQLite table reached through DBHelper. A
 * caller must call open before updateConfiguration or getConfiguration, since both use the
 * database handle that open sets, and close when done. getConfiguration orders rows by id and
 * takes the last one. updateConfiguration uses that result to choose between inserting a first row
 * and updating that same row.
 */
package com.weltatro.locationdetector.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltatro.locationdetector.ad.AdType;
import com.weltatro.locationdetector.entity.ConfigurationEntity;
import com.weltatro.locationdetector.lib.db.DBHelper;

/**
 * Reads and writes the configuration table. Only the row with the highest id is treated as the
 * current configuration.
 */
public class ConfigurationDAO {

	private SQLiteDatabase database;
	private DBHelper dbHelper;
	/**
	 * getConfiguration reads columns by position 0 to 5, so this order must match those reads.
	 */
	private String[] allColumns = {DBHelper.COLUMN_ID, DBHelper.COLUMN_AD_TYPE,
			DBHelper.COLUMN_LAST_VERSION, DBHelper.COLUMN_ALERT_TEXT, DBHelper.COLUMN_ALERT_URL,
			DBHelper.COLUMN_SHOW_COUNT};

	public ConfigurationDAO(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts the configuration when none is stored, else updates the current row. Returns the
	 * number of rows changed.
	 */
	public int updateConfiguration(ConfigurationEntity configuration) {
		ConfigurationEntity existingConf = getConfiguration();
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_AD_TYPE, configuration.getAdType().name());
		values.put(DBHelper.COLUMN_LAST_VERSION, configuration.getLastVersion());
		values.put(DBHelper.COLUMN_ALERT_TEXT, configuration.getAlertText());
		values.put(DBHelper.COLUMN_ALERT_URL, configuration.getAlertUrl());
		values.put(DBHelper.COLUMN_SHOW_COUNT, configuration.getShowCount());
		if (existingConf == null) {
			// insert returns the new row id or -1 on failure, so this maps it to 1 or 0 to match
			// update's row count.
			return database.insert(DBHelper.TABLE_CONFIGURATION, null, values) > 0 ? 1 : 0;
		}
		return database.update(DBHelper.TABLE_CONFIGURATION, values,
				String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {existingConf.getId().toString()});
	}

	/**
	 * Returns the current configuration, or null when none is stored.
	 */
	public ConfigurationEntity getConfiguration() {
		ConfigurationEntity configuration = null;
		Cursor cursor = database.query(DBHelper.TABLE_CONFIGURATION, allColumns, null, null, null, null, DBHelper.COLUMN_ID);
		// Rows come back sorted by id ascending, so the last is the highest id; an empty table
		// returns false and leaves null.
		if (cursor.moveToLast()) {
			configuration = new ConfigurationEntity();
			configuration.setId(cursor.getLong(0));
			// Enum valueOf throws if the stored text is not an AdType constant name.
			configuration.setAdType(AdType.valueOf(cursor.getString(1)));
			// The isNull check keeps an SQL NULL as null, where getLong alone would give 0.
			configuration.setLastVersion(cursor.isNull(2) ? null : cursor.getLong(2));
			configuration.setAlertText(cursor.getString(3));
			configuration.setAlertUrl(cursor.getString(4));
			configuration.setShowCount(cursor.isNull(5) ? null : cursor.getLong(5));
		}
		cursor.close();
		return configuration;
	}
}
