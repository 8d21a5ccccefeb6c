// Stand-in for the Google Maps MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private LatLng position;

    public MarkerOptions title(String t) { title = t; return this; }
    /**
     * The icon is ignored here; the real options keep it.
     */
    public MarkerOptions icon(BitmapDescriptor i) { return this; }
    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions visible(boolean v) { return this; }

    public String getTitle() { return title; }
    public LatLng getPosition() { return position; }
}
