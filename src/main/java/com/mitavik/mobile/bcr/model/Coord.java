/*
 * Immutable latitude and longitude pair whose equals and hashCode both compare the exact bit
 * patterns of the two doubles, so equal points hash alike and work as map keys.
 */
package com.mitavik.mobile.bcr.model;

/**
 * A geographic point in degrees. The database stores an unknown position as 0,0.
 */
public class Coord {
    private final double _lat;
    private final double _lon;

    public Coord(double lat, double lon) {
        _lat = lat;
        _lon = lon;
    }

    public double getLat() {
        return _lat;
    }

    public double getLon() {
        return _lon;
    }

    @Override
    public int hashCode() {
        // Folds each double's 64 bits into 32 by XOR of its halves, then combines latitude and
        // longitude with the usual 31 multiplier.
        long latBits = Double.doubleToLongBits(_lat);
        long lonBits = Double.doubleToLongBits(_lon);
        int result = 31 + (int) (latBits ^ (latBits >>> 32));
        return 31 * result + (int) (lonBits ^ (lonBits >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Coord other = (Coord) obj;
        // Comparing bits makes NaN equal NaN but 0.0 differ from -0.0, so Coord(-0.0, 0) is not
        // equal to Coord(0, 0).
        return Double.doubleToLongBits(_lat) == Double.doubleToLongBits(other._lat)
                && Double.doubleToLongBits(_lon) == Double.doubleToLongBits(other._lon);
    }

    @Override
    public String toString() {
        return "Coord{" + _lat + ", " + _lon + "}";
    }
}
