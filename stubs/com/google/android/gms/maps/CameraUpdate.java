// Stand-in for Google Maps (no map renderer here): a camera change, applied to the current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    /** Target and zoom after this update; NaN zoom keeps the current zoom. Zoom stays in 2..21. */
    CameraPosition apply(CameraPosition current) {
        float z = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
        return new CameraPosition.Builder().target(target != null ? target : current.target)
                .zoom(Math.max(2f, Math.min(21f, z))).build();
    }
}
