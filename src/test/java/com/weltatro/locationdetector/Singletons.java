package com.weltatro.locationdetector;

import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.listeners.CommonPublisher;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.listeners.VoiceNavigationListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;
import com.weltatro.locationdetector.lib.utils.ActivitiesManager;
import com.weltatro.locationdetector.lib.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Robolectric keeps statics across the tests of one class loader: tests drop the singletons
 * they touch.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset() throws Exception {
        Object publisher = get(LocationPublisher.class, "instance", null);
        if (publisher != null) {
            ((Timer) get(LocationPublisher.class, "availabilityChecker", publisher)).cancel();
        }
        for (Class<?> type : new Class<?>[] {LocationPublisher.class, ActivitiesManager.class,
                ActionBarTabManager.class, ApplicationCommonConfiguration.class, ApplicationConfiguration.class,
                CommonPublisher.class, CommonUtils.class, VoiceNavigationListener.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // no test reaches the configuration server unless it starts one
        ApplicationConfiguration.getInstance().setConfigurationServer("127.0.0.1", 1);
    }

    /** Reads a private field, static when target is null. */
    public static Object get(Class<?> type, String name, Object target) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
