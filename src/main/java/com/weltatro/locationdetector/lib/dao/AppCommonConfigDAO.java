/*
 * Stores and reads the app's common settings as one row of an SQLite table, mapping between an
 * entity object and the columns named by DBHelper. A caller builds the object, calls open, then
 * getConfiguration or updateConfiguration, and finally close. updateConfiguration looks up the
 * current row first and then either inserts a row or overwrites that one, so normal use keeps a
 * single row. When several rows exist, reads and writes target the one with the highest id.
 */
package com.weltatro.locationdetector.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltatro.locationdetector.lib.db.DBHelper;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;

public class AppCommonConfigDAO {

    /**
     * Set only by open, and every query, insert and update uses it, so open must run before any of
     * them.
     */
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    /**
     * This projection order fixes the positions that cursorToConfig reads, not the table's own
     * column order: index 0 is the id, 7 the voice value and 8 save energy.
     */
    private String[] allColumns = {DBHelper.COLUMN_ID, DBHelper.COLUMN_DATE_FORMAT,
            DBHelper.COLUMN_MEASUREMENTS_FORMAT, DBHelper.COLUMN_COORDINATES_FORMAT,
            DBHelper.COLUMN_KEEP_SCREEN_ON, DBHelper.COLUMN_MAP_MODE, DBHelper.COLUMN_MAP_API,
            DBHelper.COLUMN_VOICE_FREQUENCY, DBHelper.COLUMN_SAVE_ENERGY};

    public AppCommonConfigDAO(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; booleans are
     * stored as 1 or 0.
     */
    private long saveConfiguration(AppCommonConfigEntity configuration) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_DATE_FORMAT, configuration.getDateFormat());
        values.put(DBHelper.COLUMN_MEASUREMENTS_FORMAT, configuration.getMeasurementFormat());
        values.put(DBHelper.COLUMN_COORDINATES_FORMAT, configuration.getCoordinatesFormat());
        values.put(DBHelper.COLUMN_KEEP_SCREEN_ON, configuration.isKeepScreenOn() ? 1 : 0);
        values.put(DBHelper.COLUMN_MAP_MODE, configuration.getMapMode());
        values.put(DBHelper.COLUMN_MAP_API, configuration.getMapApi());
        values.put(DBHelper.COLUMN_VOICE_FREQUENCY, configuration.getVoiceDelayMillis());
        values.put(DBHelper.COLUMN_SAVE_ENERGY, configuration.isSaveEnergy() ? 1 : 0);

        return database.insert(DBHelper.TABLE_APP_COMMON_CONFIGURATION, null, values);
    }

    /**
     * Returns the number of rows written. When no row exists yet it inserts and returns 1 on
     * success or 0 on failure; otherwise it returns the count reported by update for the row with
     * the existing id.
     */
    public int updateConfiguration(AppCommonConfigEntity configuration) {
        // we edit only one configuration
        AppCommonConfigEntity existingConf = getConfiguration();
        if (existingConf == null) {
            long id = saveConfiguration(configuration);
            return id > 0 ? 1 : 0;
        }
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_DATE_FORMAT, configuration.getDateFormat());
        values.put(DBHelper.COLUMN_MEASUREMENTS_FORMAT, configuration.getMeasurementFormat());
        values.put(DBHelper.COLUMN_COORDINATES_FORMAT, configuration.getCoordinatesFormat());
        values.put(DBHelper.COLUMN_KEEP_SCREEN_ON, configuration.isKeepScreenOn() ? 1 : 0);
        values.put(DBHelper.COLUMN_MAP_MODE, configuration.getMapMode());
        values.put(DBHelper.COLUMN_MAP_API, configuration.getMapApi());
        values.put(DBHelper.COLUMN_VOICE_FREQUENCY, configuration.getVoiceDelayMillis());
        values.put(DBHelper.COLUMN_SAVE_ENERGY, configuration.isSaveEnergy() ? 1 : 0);
        // Only the row found by getConfiguration is touched, so any rows with lower ids keep their
        // old values.
        return database.update(DBHelper.TABLE_APP_COMMON_CONFIGURATION, values,
                String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {existingConf.getId().toString()});
    }

    /**
     * Returns the row with the highest id, or null when the table is empty or the query throws;
     * the exception is printed and swallowed, so callers cannot tell these two cases apart.
     */
    public AppCommonConfigEntity getConfiguration() {
        AppCommonConfigEntity configuration = null;
        try {
            Cursor cursor = database.query(DBHelper.TABLE_APP_COMMON_CONFIGURATION, allColumns, null, null, null, null, DBHelper.COLUMN_ID);
            // Sorted by id ascending, the last row is the newest: the loop reads it once and then
            // steps past the end. With no rows the cursor is already past its end, so the loop
            // never runs.
            cursor.moveToLast();
            while (!cursor.isAfterLast()) {
                configuration = cursorToConfig(cursor);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return configuration;
    }

    private AppCommonConfigEntity cursorToConfig(Cursor cursor) {
        AppCommonConfigEntity configuration = new AppCommonConfigEntity();
        configuration.setId(cursor.getLong(0));
        configuration.setDateFormat(cursor.getString(1));
        configuration.setMeasurementFormat(cursor.getInt(2));
        configuration.setCoordinatesFormat(cursor.getInt(3));
        // Any positive stored value counts as true, matching the 1 or 0 written on save.
        configuration.setKeepScreenOn(cursor.getInt(4) > 0);
        configuration.setMapMode(cursor.getString(5));
        configuration.setMapApi(cursor.getString(6));
        configuration.setVoiceDelayMillis(cursor.getInt(7));
        configuration.setSaveEnergy(cursor.getInt(8) > 0);
        return configuration;
    }
}
