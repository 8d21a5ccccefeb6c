// Stand-in for the Google Maps renderer's GoogleMap: keeps markers, camera target and listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng camera;
    private boolean myLocation;
    private OnMapClickListener mapClick;
    private OnMarkerClickListener markerClick;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }
    public void clear() { markers.clear(); }
    /**
     * The zoom is dropped and the move is instant here; the real map animates to both target and
     * zoom.
     */
    public void animateCamera(CameraUpdate update) { camera = update.target; }
    public void setMyLocationEnabled(boolean enabled) { myLocation = enabled; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }

    public List<Marker> getMarkers() { return markers; }
    /**
     * Returns a LatLng here, where the real getCameraPosition returns a CameraPosition.
     */
    public LatLng getCameraPosition() { return camera; }
    public boolean isMyLocationEnabled() { return myLocation; }
    public OnMapClickListener getOnMapClickListener() { return mapClick; }
    public OnMarkerClickListener getOnMarkerClickListener() { return markerClick; }
}
