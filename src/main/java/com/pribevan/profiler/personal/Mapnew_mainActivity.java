/*
 * Reads the target point from the intent in onCreate, adds a map fragment in code and waits for
 * onMapReady to place the marker and zoom there. The static marker fields must be set before this
 * activity starts, since onCreate and onMapReady only read them. The route button and back both
 * start another screen with the extras this one got and then finish this one, so it does not stay
 * on the back stack behind them.
 */
package com.pribevan.profiler.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

/**
 * Map of one business address: extra "lat_longi" is "lat-/lng" (null when the address was not
 * found), the marker shows the static markerTitle and markerSnippet. The route button opens
 * Map_draw_route to that point; back returns to the business detail screen.
 */
public class Mapnew_mainActivity extends FragmentActivity implements OnMapReadyCallback {
    public static String markerTitle, markerSnippet, markerLabel;
    /**
     * Stays null when the extra is missing or lacks "-/"; the route button and onMapReady both
     * check it.
     */
    LatLng position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapnew_main);
        String latLong = getIntent().getStringExtra("lat_longi");
        if (latLong != null && latLong.contains("-/")) {
            // "-12.5-/-3.2" splits into "-12.5" and "-3.2", so negative coordinates still parse; a
            // part that is not a number throws NumberFormatException.
            String[] parts = latLong.split("-/");
            position = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } else {
            Toast.makeText(this, R.string.map_unable_find_route, Toast.LENGTH_LONG).show();
        }
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // getMapAsync then delivers the map to onMapReady once it is ready.
        getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);
        View routeButton = findViewById(R.id.route_button);
        // Disabled when there is no point, so the route screen is reached only with a readable
        // lat_longi.
        routeButton.setEnabled(position != null);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the marker texts to Map_draw_route through its static fields before
                // starting it.
                Map_draw_route.originLabel = markerTitle;
                Map_draw_route.originInfo = markerSnippet;
                startActivity(forward(new Intent(Mapnew_mainActivity.this, Map_draw_route.class)));
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (position == null) return;
        map.addMarker(new MarkerOptions().position(position).title(markerTitle).snippet(markerSnippet));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    /** Hands on the extras this screen was opened with. */
    private Intent forward(Intent intent) {
        // An absent extra is copied as null, and getStringExtra on the receiving side reads that
        // the same as absent.
        for (String key : new String[] {"view", "userid", "lat_longi", "foc_pos1", "exp_pos"}) {
            intent.putExtra(key, getIntent().getStringExtra(key));
        }
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the detail screen with the forwarded extras and consumes the key instead of
        // only finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(forward(new Intent(this, commercial_list_detail_screen.class)));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
