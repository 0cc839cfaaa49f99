package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

/**
 * Stand-in for GeoFire (not served here): radius queries over the children of a database path
 * that carry GeoFire's "l" field.
 */
public class GeoFire {

    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    /**
     * radius is in kilometres.
     */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
