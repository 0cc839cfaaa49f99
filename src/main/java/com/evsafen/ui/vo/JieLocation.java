package com.evsafen.ui.vo;

/**
 * A named place shown on the map screens.
 */
public class JieLocation {
    public String name;
    public double lat;
    public double lng;
    public int iconResource;
    public int color;

    public JieLocation(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }
}
