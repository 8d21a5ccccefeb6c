// Stand-in for the Google Maps Marker: wraps the options it was added from.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) { this.options = options; }

    public String getTitle() { return options.getTitle(); }
    public LatLng getPosition() { return options.getPosition(); }
}
