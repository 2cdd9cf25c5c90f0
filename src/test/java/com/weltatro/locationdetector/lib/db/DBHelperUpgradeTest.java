/*
 * Builds the app's database file by hand at old schema versions, first 5 and then 10, and opens it
 * through the DAOs. The tests check that rows survive the upgrade and that new columns get
 * defaults. oldDatabase writes raw SQL and stamps the version, so the DAO's next open runs the
 * upgrade from that version. onlyLocation both reads the single location and writes it back, so
 * the upgraded locations table must accept an update.
 */
package com.weltatro.locationdetector.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.dao.ConfigurationDAO;
import com.weltatro.locationdetector.lib.dao.AppCommonConfigDAO;
import com.weltatro.locationdetector.lib.dao.LocationInfoDAO;
import com.weltatro.locationdetector.lib.entity.AppCommonConfigEntity;
import com.weltatro.locationdetector.lib.entity.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Databases of older versions, built by hand, open through DBHelper for the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperUpgradeTest {

    /**
     * The column list is left open so each version can append its own extra columns and the
     * closing parenthesis.
     */
    private static final String LOCATIONS = "create table locations(id integer primary key autoincrement,"
            + " latitude text not null, longitude text not null, name text not null";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void olderVersionsAreUpgradedStepByStep() {
        // Version 5 has only the base location columns and a configuration table without the later
        // columns.
        oldDatabase(5, LOCATIONS + ")",
                "create table configuration(id integer primary key, adType text)",
                "insert into configuration(adType) values ('OLD')",
                "insert into locations(latitude, longitude, name) values ('1', '2', 'five')");
        LocationInfo five = onlyLocation();
        assertEquals("five", five.getName());
        // Columns added after version 5 read back as null or false for the old row.
        assertNull(five.getCreationDate());
        assertNull(five.getAccuracy());
        assertFalse(five.isFavorite());
        AppCommonConfigDAO appConfigDAO = new AppCommonConfigDAO(context);
        appConfigDAO.open();
        assertNull(appConfigDAO.getConfiguration());
        AppCommonConfigEntity fresh = new AppCommonConfigEntity();
        fresh.setDateFormat("yyyy");
        // Even though getConfiguration returned null, an update reports one row changed, and its
        // date format reads back afterwards.
        assertEquals(1, appConfigDAO.updateConfiguration(fresh));
        appConfigDAO.close();
        assertEquals("yyyy", appConfiguration().getDateFormat());
        ConfigurationDAO configurationDAO = new ConfigurationDAO(context);
        configurationDAO.open();
        assertNull("rebuilt below version 6", configurationDAO.getConfiguration());
        configurationDAO.close();

        // Version 10 already has the location extras and app_common_conf, so their stored values
        // must pass through unchanged.
        oldDatabase(10, LOCATIONS + ", creation_date integer, accuracy float, favorite integer)",
                "create table configuration(id integer primary key autoincrement, adType text not null,"
                        + " lastVersion integer, alertText text, alertUrl text, showCount integer)",
                "create table app_common_conf(id integer primary key autoincrement, date_format text not null,"
                        + " measurements_format integer, coordinates_format integer)",
                "insert into locations(latitude, longitude, name, creation_date, accuracy, favorite)"
                        + " values ('1', '2', 'ten', 1000, 5, 1)",
                "insert into app_common_conf(date_format, measurements_format, coordinates_format)"
                        + " values ('dd.MM.yyyy', 1, 0)");
        LocationInfo ten = onlyLocation();
        assertEquals(1000L, ten.getCreationDate().getTime());
        assertEquals(5f, ten.getAccuracy(), 0f);
        assertTrue(ten.isFavorite());
        AppCommonConfigEntity configuration = appConfiguration();
        assertEquals("dd.MM.yyyy", configuration.getDateFormat());
        // Columns added after version 10 come back with defaults: keep-screen-on is off and there
        // is no map mode.
        assertFalse(configuration.isKeepScreenOn());
        assertNull(configuration.getMapMode());
        assertTrue("save_energy defaults to on", configuration.isSaveEnergy());
    }

    private void oldDatabase(int version, String... statements) {
        // Deleting first keeps the version 10 case from building on the file that the version 5
        // case already upgraded.
        context.deleteDatabase("location_detector.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("location_detector.db"), null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // setVersion writes SQLite's user_version, which the open helper compares with its own
        // version to decide whether to upgrade.
        db.setVersion(version);
        db.close();
    }

    private LocationInfo onlyLocation() {
        LocationInfoDAO dao = new LocationInfoDAO(context);
        dao.open();
        // Throws if the upgrade left no rows.
        LocationInfo location = dao.getAllLocations().get(0);
        assertEquals(1, dao.updateLocation(location));
        dao.close();
        return location;
    }

    private AppCommonConfigEntity appConfiguration() {
        AppCommonConfigDAO dao = new AppCommonConfigDAO(context);
        dao.open();
        AppCommonConfigEntity configuration = dao.getConfiguration();
        dao.close();
        return configuration;
    }
}
