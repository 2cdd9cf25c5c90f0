/*
 * Checks how CommonUtils formats distance and accuracy labels, first in metric units and then in
 * imperial units.
 */
package com.weltatro.locationdetector.lib.utils;

import static org.junit.Assert.assertEquals;

import com.weltatro.locationdetector.Singletons;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;

import org.junit.Before;
import org.junit.Test;

/**
 * Distances switch to the larger unit above 10000 of the smaller one, in both unit systems.
 */
public class CommonUtilsTest {

    @Before
    public void setUp() throws Exception {
        // The reset brings metric units back for this test, because it switches the shared
        // configuration to imperial.
        Singletons.reset();
    }

    @Test
    public void distanceLabelInBothUnitSystems() {
        CommonUtils utils = CommonUtils.getInstance();
        assertEquals("10000 m", utils.getDistanceLabel(10000));
        assertEquals("15 km", utils.getDistanceLabel(15000));

        ApplicationCommonConfiguration.getInstance().setMetricUnits(false);
        // 3000 m is 9843 ft, below 10000 ft, so it stays in feet. 4000 m is 13123 ft, so it is
        // shown as 2 miles.
        assertEquals("9843 ft", utils.getDistanceLabel(3000));
        assertEquals("2 mi", utils.getDistanceLabel(4000));
        // 10 m is 32.8 ft, so the accuracy is rounded to the nearest foot.
        assertEquals("33 ft", utils.getAccuracyLabel(10f, "n/a"));
    }
}
