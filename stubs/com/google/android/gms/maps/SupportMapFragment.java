// Stand-in for the Google Maps SupportMapFragment: a plain coloured view and a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() { return map; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.setBackgroundColor(Color.rgb(170, 211, 223));
        return v;
    }
}
