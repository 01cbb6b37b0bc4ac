// The app's zoomable image view: the photo is fitted into the view; a pinch or a double tap zooms
// it (1x to 3x), one finger moves a zoomed photo, and taps, flings and matrix changes are
// reported to the listeners set on it. A tap also runs the view's OnClickListener.
package com.pribevan.Photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Three matrices work together: baseMatrix fits the drawable into the view, zoomMatrix holds the
 * user's zoom and pan in view pixels, and drawMatrix is base followed by zoom and is what the
 * ImageView draws with. Touches feed both detectors, their callbacks change only zoomMatrix, and
 * applyMatrix then corrects the edges and shows the result. A new image or a new view size calls
 * fitPhoto, which rebuilds baseMatrix and clears the zoom.
 */
public class PhotoView extends ImageView {
    /**
     * Double tap steps to MID_SCALE, then to MAX_SCALE; zoom clamps every scale to between 1 and
     * MAX_SCALE.
     */
    private static final float MID_SCALE = 1.75f, MAX_SCALE = 3f;
    private final Matrix baseMatrix = new Matrix(), zoomMatrix = new Matrix(), drawMatrix = new Matrix();
    /**
     * getDisplayRect refills and returns this one object, so a rect handed to a listener is
     * overwritten by the next call.
     */
    private final RectF displayRect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangeListener matrixChangeListener;
    private OnSingleFlingListener singleFlingListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The click runs for every confirmed tap, even one outside the photo; the
                // photo-tap listener gets only taps inside it.
                performClick();
                RectF rect = getDisplayRect();
                // Fractions of the shown photo: with left 100 and width 400, a tap at x 300 gives
                // 0.5.
                if (photoTapListener != null && rect.contains(e.getX(), e.getY()))
                    photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles 1 → 1.75 → 3 → 1, around the tap point; the target is divided by the
                // current scale because zoom takes a relative factor, e.g. 3 / 1.75 from the
                // middle step.
                zoom((scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : 1f) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch the scale detector moves the photo, so scrolling then would move
                // it twice.
                if (scaleDetector.isInProgress()) return false;
                // distance is old position minus new, so negating it moves the photo with the
                // finger; applyMatrix pulls it back if an edge goes too far.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Passed on only when not zoomed in and with one finger in both events; the
                // platform may give a null first event.
                return singleFlingListener != null && getScale() <= 1f && e1 != null && e1.getPointerCount() == 1
                        && e2.getPointerCount() == 1 && singleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, matching zoom's relative
                // factor.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        singleFlingListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitPhoto();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitPhoto();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitPhoto();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPhoto();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a drawable, every event is consumed so both detectors see the whole gesture; the
        // scale detector goes first so isInProgress is current when onScroll checks it.
        if (getDrawable() == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** How far the photo is zoomed in: 1 when it just fits the view. */
    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Reads only the zoom part, which scales X and Y alike, so the base fit is left out and 1
        // means just fitted.
        return values[Matrix.MSCALE_X];
    }

    /** Where the photo shows in the view, in pixels; empty without a photo. */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        displayRect.set(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(), drawable == null ? 0 : drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamping: at scale 2.5 a factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 =
        // 1.2 and the scale lands on 3; below 1 it lands on 1 the same way.
        float scale = getScale() * factor;
        if (scale < 1f) factor = 1f / getScale();
        else if (scale > MAX_SCALE) factor = MAX_SCALE / getScale();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Fits the whole photo into the view, centred, and forgets any zoom. */
    private void fitPhoto() {
        Drawable drawable = getDrawable();
        // The zoomMatrix check covers a call from ImageView's constructor, which can set a
        // drawable before this class's fields exist; with a zero view size, onSizeChanged repeats
        // the fit after layout.
        if (zoomMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) return;
        // CENTER keeps the aspect ratio: a 1000x500 image in a 400x400 view becomes 400x200, 100
        // pixels from the top.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        applyMatrix();
    }

    /** Keeps the photo covering the view where it is larger than the view, centred where it is smaller,
     * then shows it and tells the matrix listener. */
    private void applyMatrix() {
        // drawMatrix is built once to measure the photo, the correction goes into zoomMatrix so
        // the next gesture starts from it, and drawMatrix is then rebuilt with the correction.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = getDisplayRect();
        // A narrower photo is centred: width 300 at left 20 in a 400 view gives dx 30. A wider one
        // has its gap closed: left 50 gives dx -50.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
        if (matrixChangeListener != null) matrixChangeListener.onMatrixChanged(getDisplayRect());
    }
}
