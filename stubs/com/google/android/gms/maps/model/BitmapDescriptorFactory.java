// Stand-in for Google Maps (no map renderer here): makes marker icons.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Default pin coloured by hue, 0 (red) up to 360; a hue outside that range is refused. */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0 || hue > 360) throw new IllegalArgumentException("hue must be in [0, 360]: " + hue);
        return new BitmapDescriptor(null, 0, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, 0f);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, 0f);
    }
}
