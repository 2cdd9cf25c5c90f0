/*
 * Defines the schema of the app's SQLite database and builds the SQL that creates or migrates it:
 * a locations table, a configuration table and a table of common app settings. SQLiteOpenHelper
 * calls onCreate when the database file does not exist yet and onUpgrade when the stored version
 * is lower than DATABASE_VERSION. The column-name constants are public so DAOs can build queries
 * and content values with the same names this SQL uses. Fresh installs get the full current schema
 * at once, while upgrades add the same columns step by step.
 */
package com.weltatro.locationdetector.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages lifecycle and configuration of internal SQLite DB
 */
public class DBHelper extends SQLiteOpenHelper {

    // locations:
    public static final String TABLE_LOCATIONS = "locations";
    /**
     * Shared by all three tables as their autoincrement primary key.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_FAVORITE = "favorite";
    // configuration:
    public static final String COLUMN_LAST_VERSION = "lastVersion";
    public static final String COLUMN_AD_TYPE = "adType";
    public static final String COLUMN_ALERT_TEXT = "alertText";
    public static final String COLUMN_ALERT_URL = "alertUrl";
    public static final String COLUMN_SHOW_COUNT = "showCount";
    public static final String TABLE_CONFIGURATION = "configuration";
    // app_common_conf:
    public static final String TABLE_APP_COMMON_CONFIGURATION = "app_common_conf";
    public static final String COLUMN_DATE_FORMAT = "date_format";
    public static final String COLUMN_MEASUREMENTS_FORMAT = "measurements_format";
    public static final String COLUMN_COORDINATES_FORMAT = "coordinates_format";
    public static final String COLUMN_KEEP_SCREEN_ON = "screen_on";
    public static final String COLUMN_MAP_MODE = "map_mode";
    public static final String COLUMN_MAP_API = "map_api";
    public static final String COLUMN_VOICE_FREQUENCY = "voice_frequency";
    public static final String COLUMN_SAVE_ENERGY = "save_energy";
    /**
     * SQL's
     */
    // locations
    private static final String DATABASE_CREATE_LOCATIONS =
            "create table " + TABLE_LOCATIONS + "(" + COLUMN_ID +
                    " integer primary key autoincrement, " + COLUMN_LATITUDE
                    + " text not null, "
                    + COLUMN_LONGITUDE
                    + " text not null, "
                    + COLUMN_NAME
                    + " text not null, "
                    + COLUMN_CREATION_DATE
                    + " integer, "
                    + COLUMN_ACCURACY
                    + " float, "
                    + COLUMN_FAVORITE
                    + " integer);";
    /**
     * The locations create statement already holds creation_date, accuracy and favorite. These
     * alters bring tables created by older versions up to the same shape and run only from
     * onUpgrade.
     */
    private static final String ALTER_ADD_CREATION_DATE =
            "alter table "
                    + TABLE_LOCATIONS
                    + " add "
                    + COLUMN_CREATION_DATE
                    + " integer;";
    private static final String ALTER_ADD_ACCURACY =
            "alter table "
                    + TABLE_LOCATIONS
                    + " add "
                    + COLUMN_ACCURACY
                    + " float;";
    private static final String ALTER_ADD_FAVORITE =
            "alter table "
                    + TABLE_LOCATIONS
                    + " add "
                    + COLUMN_FAVORITE
                    + " integer;";
    // configuration
    private static final String DATABASE_CREATE_CONFIG =
            "create table " + TABLE_CONFIGURATION + "(" + COLUMN_ID
                    + " integer primary key autoincrement, "
                    + COLUMN_AD_TYPE
                    + " text not null, "
                    + COLUMN_LAST_VERSION
                    + " integer, "
                    + COLUMN_ALERT_TEXT
                    + " text, "
                    + COLUMN_ALERT_URL
                    + " text, "
                    + COLUMN_SHOW_COUNT
                    + " integer);";
    /**
     * Used by the upgrade from versions below 6, which replaces the configuration table and
     * discards its rows.
     */
    private static final String DATABASE_DROP_CONFIG =
            "drop table if exists " + TABLE_CONFIGURATION;
    // app_common_conf
    private static final String DATABASE_CREATE_APP_COMMON_CONFIG =
            "create table " + TABLE_APP_COMMON_CONFIGURATION + "(" + COLUMN_ID
                    + " integer primary key autoincrement, "
                    + COLUMN_DATE_FORMAT
                    + " text not null, "
                    + COLUMN_MEASUREMENTS_FORMAT
                    + " integer, "
                    + COLUMN_COORDINATES_FORMAT
                    + " integer, "
                    + COLUMN_KEEP_SCREEN_ON
                    + " integer, "
                    + COLUMN_SAVE_ENERGY
                    + " integer default 1, "
                    + COLUMN_MAP_MODE
                    + " text, "
                    + COLUMN_MAP_API
                    + " text, "
                    + COLUMN_VOICE_FREQUENCY
                    + " integer);";
    /**
     * Each of these adds one app_common_conf column that the current create statement already
     * includes. It must run only on tables made before that column existed, because adding a
     * column that already exists makes SQLite fail.
     */
    private static final String ALTER_ADD_SCREEN_ON =
            "alter table "
                    + TABLE_APP_COMMON_CONFIGURATION
                    + " add "
                    + COLUMN_KEEP_SCREEN_ON
                    + " integer;";
    private static final String ALTER_ADD_MAP_MODE =
            "alter table "
                    + TABLE_APP_COMMON_CONFIGURATION
                    + " add "
                    + COLUMN_MAP_MODE
                    + " text;";
    private static final String ALTER_ADD_MAP_API =
            "alter table "
                    + TABLE_APP_COMMON_CONFIGURATION
                    + " add "
                    + COLUMN_MAP_API
                    + " text;";
    private static final String ALTER_ADD_VOICE_FREQUENCY =
            "alter table "
                    + TABLE_APP_COMMON_CONFIGURATION
                    + " add "
                    + COLUMN_VOICE_FREQUENCY
                    + " integer;";
    /**
     * The default of 1 fills existing rows as well as new ones, so upgraded installs start with
     * save energy on, matching fresh installs.
     */
    private static final String ALTER_ADD_SAVE_ENERGY =
            "alter table "
                    + TABLE_APP_COMMON_CONFIGURATION
                    + " add "
                    + COLUMN_SAVE_ENERGY
                    + " integer default 1;";
    private static final String DATABASE_NAME = "location_detector.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. Any new column then
     * needs both an entry in the create statement and a matching onUpgrade branch.
     */
    private static final int DATABASE_VERSION = 14;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once for a new database file and creates every table with its full current column set,
     * so none of the alter statements are needed here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_LOCATIONS);
        database.execSQL(DATABASE_CREATE_CONFIG);
        database.execSQL(DATABASE_CREATE_APP_COMMON_CONFIG);
    }

    /**
     * The branches are not exclusive: each one whose threshold is above oldVersion runs, in order,
     * so an old database passes through every later step. For example, oldVersion 10 adds
     * screen_on, map_mode, map_api, voice_frequency and save_energy. oldVersion 5 recreates
     * configuration and then adds creation_date, accuracy, the app_common_conf table and favorite.
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 6) {
            db.execSQL(DATABASE_DROP_CONFIG);
            db.execSQL(DATABASE_CREATE_CONFIG);
            db.execSQL(ALTER_ADD_CREATION_DATE);
        }
        if (oldVersion < 8) {
            db.execSQL(ALTER_ADD_ACCURACY);
        }
        if (oldVersion < 9) {
            // The table is created here with all its current columns, which is why the later
            // app_common_conf alters are limited to oldVersion 9 and above.
            db.execSQL(DATABASE_CREATE_APP_COMMON_CONFIG);
        }
        if (oldVersion < 10) {
            db.execSQL(ALTER_ADD_FAVORITE);
        }
        // A database at version 8 or lower got the full table from the step above, so running this
        // alter as well would try to add a duplicate column.
        if (oldVersion < 11 && oldVersion >= 9) {
            db.execSQL(ALTER_ADD_SCREEN_ON);
        }
        if (oldVersion < 12 && oldVersion >= 9) {
            db.execSQL(ALTER_ADD_MAP_MODE);
            db.execSQL(ALTER_ADD_MAP_API);
        }
        if (oldVersion < 13 && oldVersion >= 9) {
            db.execSQL(ALTER_ADD_VOICE_FREQUENCY);
        }
        if (oldVersion < 14 && oldVersion >= 9) {
            db.execSQL(ALTER_ADD_SAVE_ENERGY);
        }
    }
}
