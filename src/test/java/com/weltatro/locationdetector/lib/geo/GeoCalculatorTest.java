package com.weltatro.locationdetector.lib.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Distance in metres and bearing in degrees from north, on points whose WGS84 values are known.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoCalculatorTest {

    @Test
    public void distanceAndBearingOnKnownPoints() {
        GeoCalculator calculator = GeoCalculatorFactory.getDefaultCalculator();
        // one degree along the equator and along the meridian
        assertEquals(111319.5, calculator.getDistance(0, 0, 0, 1), 1);
        assertEquals(110574.4, calculator.getDistance(0, 0, 1, 0), 1);
        assertEquals(0, calculator.getDistance(50, 30, 50, 30), 0);

        assertEquals(0, calculator.getRotation(0, 0, 1, 0), 0.01);
        assertEquals(90, calculator.getRotation(0, 0, 0, 1), 0.01);
        assertEquals(180, Math.abs(calculator.getRotation(1, 0, 0, 0)), 0.01);
        assertEquals(-90, calculator.getRotation(0, 1, 0, 0), 0.01);
    }
}
