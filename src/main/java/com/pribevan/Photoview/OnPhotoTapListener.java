// Listener of PhotoView: a tap on the photo, at fractions (0..1) of its width and height.
package com.pribevan.Photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
