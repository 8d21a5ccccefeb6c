// Stand-in for the Google Maps BitmapDescriptor: holds the drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) { this.resId = resId; }
}
