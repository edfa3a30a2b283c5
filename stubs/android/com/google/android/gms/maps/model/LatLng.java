// Stand-in for com.google.android.gms.maps.model.LatLng (Maps, not served here): a point's
// latitude and longitude in degrees, as the Places stand-in gives them.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
