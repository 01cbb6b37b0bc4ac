// Stand-in for Google Maps (no map renderer here): turns coordinates into pixels of the map view
// and back, by the Web Mercator projection around the camera's target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize();
        return new Point((int) Math.round((x(location) - x(camera.target)) * size + width / 2.0),
                (int) Math.round((y(location) - y(camera.target)) * size + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = x(camera.target) + (point.x - width / 2.0) / size;
        double y = y(camera.target) + (point.y - height / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** Width of the whole world in pixels: 256 dp at zoom 0, doubled at each zoom level. */
    private double worldSize() {
        return 256 * density * Math.pow(2, camera.zoom);
    }

    private static double x(LatLng l) {
        return (l.longitude + 180) / 360;
    }

    private static double y(LatLng l) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(l.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
