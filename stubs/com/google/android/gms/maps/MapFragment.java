// Stand-in for Google Maps (no map renderer here): a framework fragment, put in a layout as
// <fragment>, whose view is the plain view of its GoogleMap; getMapAsync hands the map out on
// the main thread once that view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.viewCreated();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.getMapAsync(callback, getView() != null);
    }
}
