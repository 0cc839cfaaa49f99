/*
 * Stub GeoQuery calls only onDataEntered, onGeoQueryReady, onGeoQueryError.
 */
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Stand-in for GeoFire's query listener (see GeoFire).
 */
public interface GeoQueryDataEventListener {
    void onDataEntered(DataSnapshot dataSnapshot, GeoLocation location);

    void onDataExited(DataSnapshot dataSnapshot);

    void onDataMoved(DataSnapshot dataSnapshot, GeoLocation location);

    void onDataChanged(DataSnapshot dataSnapshot, GeoLocation location);

    void onGeoQueryReady();

    void onGeoQueryError(DatabaseError error);
}
