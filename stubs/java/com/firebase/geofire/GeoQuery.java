/*
 * Unlike GeoFire, whose query stays live and also reports keys leaving, moving or changing, this
 * stub reads the path once, reports entries and then ready, and stops listening; it scans every
 * child rather than a geohash range.
 */
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a GeoFire radius query (see GeoFire). On the main thread, each added listener is
 * told of every node within the radius (by its "l" field), then that the query is ready.
 */
public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final DatabaseReference reference;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryDataEventListener> listenerList = new ArrayList<>();

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryDataEventListener(final GeoQueryDataEventListener listener) {
        listenerList.add(listener);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                reference.removeEventListener(this);
                if (root.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) root.getValue()).entrySet()) {
                        if (!listenerList.contains(listener) || !(entry.getValue() instanceof Map)) continue;
                        Object l = ((Map<?, ?>) entry.getValue()).get("l");
                        if (!(l instanceof List) || ((List<?>) l).size() < 2) continue;
                        GeoLocation location = new GeoLocation(((Number) ((List<?>) l).get(0)).doubleValue(), ((Number) ((List<?>) l).get(1)).doubleValue());
                        if (distance(center, location) <= radius) listener.onDataEntered(new DataSnapshot(entry.getValue()), location);
                    }
                }
                if (listenerList.contains(listener)) listener.onGeoQueryReady();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (listenerList.contains(listener)) listener.onGeoQueryError(error);
            }
        });
    }

    public void removeGeoQueryEventListener(GeoQueryDataEventListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Great-circle (haversine) distance in kilometres.
     */
    static double distance(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
