// Listener of PhotoView: the photo was zoomed or moved; the rectangle is where it now shows.
package com.pribevan.Photoview;

import android.graphics.RectF;

public interface OnMatrixChangeListener {
    void onMatrixChanged(RectF rect);
}
