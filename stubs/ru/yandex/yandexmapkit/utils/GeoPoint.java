/* Stand-in for the Yandex map kit's GeoPoint (the kit is not served here): a latitude/longitude value. */
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {

    private final double lat;
    private final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
