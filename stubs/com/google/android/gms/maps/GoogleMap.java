// Stand-in for Google Maps: no map renderer can be had here, so this map keeps the markers, lines
// and camera it is given, lists its markers in a plain view, shows an info window through the
// InfoWindowAdapter, and offers tapMarker, tapInfoWindow and dragMarker so that a test or a run
// script can do what a user does on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    /** Marker ids are "m0", "m1", ... and keep counting after clear(). */
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition.Builder().zoom(2f).build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private FrameLayout view;
    private TextView markerList;
    private Marker shownMarker;
    private View infoWindow;

    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    GoogleMap() {
    }

    /** For the map fragments: the map goes out on the main thread once the fragment's view exists. */
    void getMapAsync(final OnMapReadyCallback callback, boolean viewExists) {
        if (!viewExists) {
            waiting.add(callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    /** For the map fragments: their view now exists. */
    void viewCreated() {
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback, true);
        waiting.clear();
    }

    /** The plain view of the map: its visible markers as text, the shown info window on top. */
    View createView(Context context) {
        view = new FrameLayout(context);
        view.setTag(this); // the start finds the map on the screen by it
        view.setBackgroundColor(0xffe5e3df);
        markerList = new TextView(context);
        markerList.setTextColor(Color.BLACK);
        markerList.setPadding(16, 16, 16, 16);
        view.addView(markerList);
        shownMarker = null;
        infoWindow = null;
        refresh();
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void clear() {
        if (shownMarker != null) hideInfoWindow(shownMarker);
        markers.clear();
        polylines.clear();
        refresh();
    }

    public Projection getProjection() {
        return view == null ? new Projection(camera, 0, 0, 1f) : new Projection(camera, view.getWidth(),
                view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** What a tap on a marker does: its info window opens. */
    public void tapMarker(String markerId) {
        marker(markerId).showInfoWindow();
    }

    /** What a tap on the open info window of a marker does. */
    public void tapInfoWindow(String markerId) {
        Marker marker = marker(markerId);
        if (marker == shownMarker && infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** What a long press and drag of a draggable marker to a new position does. */
    public void dragMarker(String markerId, LatLng to) {
        Marker marker = marker(markerId);
        if (!marker.isDraggable() || !marker.isVisible()) return;
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }

    private Marker marker(String markerId) {
        for (Marker marker : markers) if (marker.getId().equals(markerId)) return marker;
        throw new IllegalArgumentException("no marker " + markerId + " on the map");
    }

    /** Called by Marker.showInfoWindow: the adapter's window, else its contents, else the title;
     * a marker with none of these gets no window, as on the real map. */
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) return;
        if (shownMarker != null) hideInfoWindow(shownMarker);
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) content = infoWindowAdapter.getInfoContents(marker);
        }
        if (content == null && marker.getTitle() == null) return;
        shownMarker = marker;
        if (view == null) return;
        if (content == null) {
            TextView text = new TextView(view.getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            content = text;
        }
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        // The real map shows the window as one picture, so a tap anywhere on it taps the window.
        FrameLayout window = new FrameLayout(view.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        window.setBackgroundColor(Color.WHITE);
        window.addView(content);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapInfoWindow(marker.getId());
            }
        });
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (marker != shownMarker) return;
        shownMarker = null;
        if (infoWindow != null) view.removeView(infoWindow);
        infoWindow = null;
    }

    /** Called by Marker.isInfoWindowShown. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == shownMarker;
    }

    /** Called by Marker.remove. */
    public void remove(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
        refresh();
    }

    /** Called when a marker changes: writes the visible markers and lines into the plain view. */
    public void refresh() {
        if (markerList == null) return;
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) if (marker.isVisible()) text.append('\n').append(marker);
        for (Polyline polyline : polylines) text.append("\nroute of ").append(polyline.getPoints().size()).append(" points");
        markerList.setText(text.toString().trim());
    }
}
