/*
 * Tracks the user's position in shared static state and reports it through a JieResponse.
 * getLocation replaces any earlier listener, answers at once from the last known position when
 * there is one, then keeps listening; getDistanceFromUser measures from whatever position was
 * stored last.
 */
package com.evsafen.ui.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.evsafen.ui.handler.JieResponse;

/**
 * The user's position from the platform's location service. getLocation answers "lastLocation"
 * once a first position is known, then "changedLocation" on each update until stopUpdate.
 */
public class JieLocationTools {

    private static Location userLocation = null;
    private static LocationListener locationListener = null;

    public static void getLocation(final JieResponse response) {
        LocationManager manager = (LocationManager) JieResource.context().getSystemService(Context.LOCATION_SERVICE);
        try {
            // Removing the old listener first keeps a single subscription, so an earlier response
            // stops getting updates.
            stopUpdate();
            // GPS is preferred; otherwise the network provider is used, and failure is reported
            // only when that one is off too.
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                response.onFailure("無法取得定位，請開啟定位服務");
                return;
            }
            Location lastLocation = manager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                userLocation = lastLocation;
                response.onSuccess("lastLocation");
            }
            locationListener = location -> {
                // userLocation is static, so once any call has stored a position, even the first
                // update of a new call reports changedLocation.
                boolean first = userLocation == null;
                userLocation = location;
                response.onSuccess(first ? "lastLocation" : "changedLocation");
            };
            // Updates arrive on the main thread, no more often than about once a second and only
            // after a move of at least 10 metres.
            manager.requestLocationUpdates(provider, 1000, 10, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // A missing location permission shows up here as a SecurityException.
            response.onFailure("無法取得定位，請允許定位權限");
        }
    }

    public static void stopUpdate() {
        if (locationListener == null) return;
        ((LocationManager) JieResource.context().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        locationListener = null;
    }

    /**
     * Metres from the user to the point, or 0 while the user's position is unknown.
     */
    public static double getDistanceFromUser(double lat, double lng) {
        if (userLocation == null) return 0;
        float[] result = new float[1];
        Location.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), lat, lng, result);
        // distanceBetween writes the distance in metres into the first slot of the array.
        return result[0];
    }
}
