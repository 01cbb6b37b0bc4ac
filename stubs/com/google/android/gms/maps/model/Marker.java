// Stand-in for Google Maps (no map renderer here): a marker kept by its map; the info window is
// shown through the map's InfoWindowAdapter into the map's plain view.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    private final String title, snippet;
    private final boolean draggable;
    private LatLng position;
    private boolean visible = true;

    /**
     * Takes only position, title, snippet and draggable from the options; the icon is dropped,
     * whereas Google Maps draws it.
     */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
        map.refresh();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
        map.refresh();
    }

    public void showInfoWindow() {
        if (visible) map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.remove(this);
    }

    @Override
    public String toString() {
        return id + " " + (title != null ? title : snippet != null ? snippet : "") + " (" + position.latitude
                + ", " + position.longitude + ")";
    }
}
