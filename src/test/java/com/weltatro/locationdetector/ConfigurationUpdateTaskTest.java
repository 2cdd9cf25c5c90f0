/*
 * Checks that ConfigurationUpdateTask fetches a JSON file from a local fake FTP server and stores
 * a newer configuration but not an older or broken one. setUp resets the singletons, serves a fake
 * file system on a free port, points ApplicationConfiguration at it and stores a NONE
 * configuration at version 3. The first test stores version 5 and shows it takes effect only after
 * a reset and an activity start. The second shows that version 2 and a truncated document both
 * leave the stored row as it was.
 */
package com.weltatro.locationdetector;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.weltatro.locationdetector.activity.LocationDetectorActivity;
import com.weltatro.locationdetector.ad.AdType;
import com.weltatro.locationdetector.dao.ConfigurationDAO;
import com.weltatro.locationdetector.entity.ConfigurationEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The configuration fetched over FTP is stored when newer and applied at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationUpdateTaskTest {

    private static final String FILE = "/public_html/app_config.json";

    private final Context context = RuntimeEnvironment.getApplication();
    private final FakeFtpServer server = new FakeFtpServer();
    private final UnixFakeFileSystem files = new UnixFakeFileSystem();

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        files.setCreateParentDirectoriesAutomatically(true);
        server.setFileSystem(files);
        server.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/"));
        // Port 0 lets the server pick a free port, which is read back after start.
        server.setServerControlPort(0);
        server.start();
        ApplicationConfiguration.getInstance().setConfigurationServer("127.0.0.1", server.getServerControlPort());
        ConfigurationEntity stored = new ConfigurationEntity();
        stored.setAdType(AdType.NONE);
        // Version 3 is the mark the served files are compared against: 5 is newer and 2 is older.
        stored.setLastVersion(3L);
        ConfigurationDAO dao = new ConfigurationDAO(context);
        dao.open();
        dao.updateConfiguration(stored);
        dao.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerConfigurationIsStoredAndAppliedAtTheNextStart() throws Exception {
        serve("{\"adType\": \"BANNER\", \"adVersion\": 5, \"alertText\": \"Hi\", \"alertUrl\": \"http://a\", \"showCount\": 2}");
        assertEquals("BANNER 5 Hi", stored());

        // After the reset the in-memory configuration is still NONE; only starting the activity
        // loads the stored BANNER value.
        Singletons.reset();
        assertEquals(AdType.NONE, ApplicationConfiguration.getInstance().getAdType());
        Robolectric.buildActivity(LocationDetectorActivity.class).setup();
        assertEquals(AdType.BANNER, ApplicationConfiguration.getInstance().getAdType());
    }

    @Test
    public void olderOrBrokenConfigurationIsNotStored() {
        serve("{\"adType\": \"BANNER\", \"adVersion\": 2, \"alertText\": \"Old\", \"alertUrl\": \"\", \"showCount\": 1}");
        assertEquals("NONE 3 null", stored());
        // Truncated JSON: the parse failure must leave the stored configuration untouched.
        serve("{\"adType\": \"BANNER\", \"adVersion\": 9");
        assertEquals("NONE 3 null", stored());
    }

    private void serve(String content) {
        // Any earlier entry is deleted before the new content is added at the same path.
        if (files.exists(FILE)) {
            files.delete(FILE);
        }
        files.add(new FileEntry(FILE, content));
        new ConfigurationUpdateTask(context).run();
    }

    private String stored() {
        ConfigurationDAO dao = new ConfigurationDAO(context);
        dao.open();
        ConfigurationEntity entity = dao.getConfiguration();
        dao.close();
        // Joining type, version and alert text lets each stored state be checked with one
        // comparison, for example "NONE 3 null" for the row written in setUp.
        return entity.getAdType() + " " + entity.getLastVersion() + " " + entity.getAlertText();
    }
}
