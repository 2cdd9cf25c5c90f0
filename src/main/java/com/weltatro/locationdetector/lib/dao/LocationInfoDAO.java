/*
 * Maps LocationInfo objects to rows of the locations table and back over a DBHelper connection.
 * open must run before any query and close after; the database handle in between is shared by
 * every method. Writes go through toValues and reads through cursorToLocation over the same
 * columns, and update, delete and lookup all match on the id.
 */
package com.weltatro.locationdetector.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltatro.locationdetector.lib.db.DBHelper;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the locations table.
 */
public class LocationInfoDAO {

    private SQLiteDatabase database;
    private DBHelper dbHelper;
    /**
     * This order fixes the cursor indices used in cursorToLocation, so adding or moving a column
     * means changing both places.
     */
    private String[] allColumns = {DBHelper.COLUMN_ID, DBHelper.COLUMN_LATITUDE,
            DBHelper.COLUMN_LONGITUDE, DBHelper.COLUMN_NAME, DBHelper.COLUMN_CREATION_DATE,
            DBHelper.COLUMN_ACCURACY, DBHelper.COLUMN_FAVORITE};

    public LocationInfoDAO(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Must be called before any other method, since database stays null until then.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Stores a new location with the current time as its creation date; returns the new row id,
     * or -1 when SQLite rejects the insert.
     */
    public long saveLocation(LocationInfo locationInfo) {
        // The date is set on the passed object itself, so the caller sees the new date even when
        // the insert fails.
        locationInfo.setCreationDate(new Date());
        long id = database.insert(DBHelper.TABLE_LOCATIONS, null, toValues(locationInfo));
        // insert returns -1 on failure, so a failed insert leaves the entity's id as it was.
        if (id > 0) {
            locationInfo.setId(id);
        }
        return id;
    }

    /**
     * Returns the number of rows changed.
     */
    public int updateLocation(LocationInfo locationInfo) {
        // Every column is rewritten, including the creation date currently held; the id must be
        // non-null because toString is called on it.
        return database.update(DBHelper.TABLE_LOCATIONS, toValues(locationInfo),
                String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {locationInfo.getId().toString()});
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteLocation(LocationInfo locationInfo) {
        return database.delete(DBHelper.TABLE_LOCATIONS,
                String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {locationInfo.getId().toString()});
    }

    public List<LocationInfo> getAllLocations() {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        Cursor cursor = database.query(DBHelper.TABLE_LOCATIONS, allColumns, null, null, null, null, DBHelper.COLUMN_ID);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            locations.add(cursorToLocation(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return locations;
    }

    /**
     * Returns null when no row has this id.
     */
    public LocationInfo findLocationById(Long id) {
        LocationInfo locationInfo = null;
        Cursor cursor = database.query(DBHelper.TABLE_LOCATIONS, allColumns,
                String.format("%s = ?", DBHelper.COLUMN_ID), new String[] {String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            locationInfo = cursorToLocation(cursor);
        }
        cursor.close();
        return locationInfo;
    }

    private ContentValues toValues(LocationInfo locationInfo) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_LATITUDE, locationInfo.getLatitude());
        values.put(DBHelper.COLUMN_LONGITUDE, locationInfo.getLongitude());
        values.put(DBHelper.COLUMN_NAME, locationInfo.getName());
        // Stored as epoch milliseconds, or as NULL when no date is set; cursorToLocation turns it
        // back into a Date.
        values.put(DBHelper.COLUMN_CREATION_DATE, locationInfo.getCreationDate() != null ? locationInfo.getCreationDate().getTime() : null);
        values.put(DBHelper.COLUMN_ACCURACY, locationInfo.getAccuracy());
        // Stored as 1 or 0; reading back treats any value above zero as true.
        values.put(DBHelper.COLUMN_FAVORITE, locationInfo.isFavorite() ? 1 : 0);
        return values;
    }

    /**
     * Indices follow the order of allColumns.
     */
    private LocationInfo cursorToLocation(Cursor cursor) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setId(cursor.getLong(0));
        locationInfo.setLatitude(cursor.getString(1));
        locationInfo.setLongitude(cursor.getString(2));
        locationInfo.setName(cursor.getString(3));
        locationInfo.setCreationDate(cursor.isNull(4) ? null : new Date(cursor.getLong(4)));
        // A NULL accuracy stays null, kept apart from a stored 0.
        locationInfo.setAccuracy(cursor.isNull(5) ? null : cursor.getFloat(5));
        locationInfo.setFavorite(cursor.getInt(6) > 0);
        return locationInfo;
    }
}
