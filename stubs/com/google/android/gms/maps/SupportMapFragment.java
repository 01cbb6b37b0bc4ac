// Stand-in for Google Maps (no map renderer here): a fragment whose view is the plain view of its
// GoogleMap; getMapAsync hands the map out on the main thread once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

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
