/*
 * Singleton formatting helpers that turn distances, accuracies, dates and coordinates into display
 * strings and parse degree, minute and second parts back to decimal degrees. The unit system and
 * the date format are read from ApplicationCommonConfiguration on every call, so configuration
 * changes apply at once.
 */
package com.weltatro.locationdetector.lib.utils;

import android.location.Location;

import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	private SimpleDateFormat dateFormat;
	private static CommonUtils instance;

	public static synchronized CommonUtils getInstance() {
		if (instance == null) {
			instance = new CommonUtils();
		}
		return instance;
	}

	public synchronized String getAccuracyLabel(Float accuracy, String notAvailable) {
		String accuracyLabel = notAvailable;
		// A null, zero or negative accuracy yields the caller's not-available text; otherwise the
		// value is rounded to whole meters first.
		if (accuracy != null && accuracy > 0) {
			try {
				accuracyLabel = getDistanceLabel(Math.round(accuracy));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accuracyLabel;
	}

	public synchronized String getDistanceLabel(double distanceInMeters) {
		boolean isMetricUnits = ApplicationCommonConfiguration.getInstance().getMetricUnits();
		String unit = "m";
		long unitValue = Math.round(distanceInMeters);

		if (!isMetricUnits) {
			unitValue = Math.round(distanceInMeters * 3.2808399f);
			unit = "ft";
		}

		// The threshold applies to the value in the current small unit. For example, 12000 m gives
		// 12 km and 5000 m stays "5000 m". In imperial units, 4000 m is 13123 ft, which exceeds
		// 10000 and becomes round(2.485) = 2 mi.
		if (unitValue > 10000) {
			if (!isMetricUnits) {
				unitValue = Math.round(distanceInMeters * 0.000621371192f);
				unit = "mi";
			} else {
				unitValue = Math.round(distanceInMeters / 1000.0);
				unit = "km";
			}
		}
		return String.format("%s %s", unitValue, unit);
	}

	public synchronized String formatDate(Date date) {
		dateFormat = ApplicationCommonConfiguration.getInstance().getDateFormat();
		return dateFormat.format(date);
	}

	public synchronized String getCoordinateLabel(double value, boolean degree) {
		String position = "";

		if (degree) {
			// Location.convert with FORMAT_SECONDS yields "D:M:S"; the three parts get degree,
			// minute and second marks, and any other shape leaves an empty string.
			String dms = Location.convert(value, Location.FORMAT_SECONDS);

			String[] parts = dms.split(":");
			if (parts.length == 3) {
				position = String.format("%s%s%s%s%s%s", parts[0], "°", parts[1], "′", parts[2], "″");
			}
		} else {
			position = Location.convert(value, Location.FORMAT_DEGREES);
		}

		return position;
	}

	public synchronized String[] getCoordinateValues(Double value, boolean degree) {

		String[] values = new String[3];

		if (value == null) {
			values[0] = "";
			values[1] = "";
			values[2] = "";
		} else {

			if (degree) {
				String dms = Location.convert(value, Location.FORMAT_SECONDS);

				String[] parts = dms.split(":");
				if (parts.length == 3) {
					values[0] = parts[0];
					values[1] = parts[1];
					// Any comma in the seconds part becomes a dot. A null value gives three empty
					// strings, and decimal mode fills only the first slot.
					values[2] = parts[2].replace(",", ".");
				}
			} else {
				values[0] = value.toString();
			}
		}

		return values;
	}

	public synchronized double getCoordinateValue(int degree, int minutes, double seconds) {
		// Seconds above 59 are capped because Location.convert rejects seconds of 60 or more. For
		// example, 45, 30, 75 becomes "45:30:59", which is about 45.51639.
		String res = degree + ":" + minutes + ":" + (seconds > 59 ? 59 : seconds);
		return Location.convert(res);
	}

}
