/*
 * Out-of-range coordinates still get a hash here, pinned to an edge cell; GeoFire's GeoHash throws
 * IllegalArgumentException for them.
 */
package com.firebase.geofire.core;

import com.firebase.geofire.GeoLocation;

/**
 * Stand-in for GeoFire's geohash (see com.firebase.geofire.GeoFire): the standard base-32
 * geohash of a location, 10 characters long.
 */
public class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private final String geoHashString;

    public GeoHash(GeoLocation location) {
        double[] latRange = {-90, 90};
        double[] lngRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < 10) {
            double[] range = even ? lngRange : latRange;
            double value = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        geoHashString = hash.toString();
    }

    public String getGeoHashString() {
        return geoHashString;
    }
}
