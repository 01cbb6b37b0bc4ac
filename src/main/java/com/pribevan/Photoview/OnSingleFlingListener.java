// Listener of PhotoView: a one-finger fling over the photo while it is not zoomed in.
package com.pribevan.Photoview;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
