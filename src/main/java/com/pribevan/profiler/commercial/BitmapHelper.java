/*
 * Two static image helpers. getRoundedBitmap draws into a new square ARGB_8888 bitmap, leaving the
 * input as it is, and masks the input's centre to a circle. decodeRawResource reads a raw resource
 * into a bitmap.
 */
package com.pribevan.profiler.commercial;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rounds a logo or a profile picture: the centred square of the bitmap, cut to a circle; and decodes
 * a bundled picture as openRawResource gives it, closing the stream.
 */
public class BitmapHelper {

    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels only where
        // the circle is opaque, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // These offsets centre the square crop: a 400×300 bitmap gives size 300, left 50 and top
        // 0.
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap decodeRawResource(Resources resources, int resId) {
        InputStream in = resources.openRawResource(resId);
        try {
            // decodeStream returns null when the data is not a decodable image; the finally block
            // closes the stream either way.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
