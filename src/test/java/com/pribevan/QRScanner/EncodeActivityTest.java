/*
 * Tests the QR code that EncodeActivity draws for a business card, and the touch behaviour of
 * qr_slider. Graphics run in native mode so the generated bitmap has real pixels, which scan reads
 * back with the ZXing QRCodeReader. The first test installs a card by code and swipes up on its
 * detail screen. It then checks the header, the shown code, and that the decoded link equals the
 * DATA extra and decrypts to the card and the sharer. The second test checks that a tap, or a full
 * drag, on the slider image goes home exactly once and finishes the slider.
 */
package com.pribevan.QRScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.MainActivity.qr_slider;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.profiler.AesCipher;
import standin.Phone;
import standin.Start;

/** A business card's QR code (EncodeActivity as the card's detail screen opens it) and the QR slider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncodeActivityTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    /** The text of the QR code an ImageView shows (transparent pixels are the white paper). */
    private static String scan(ImageView view) throws Exception {
        // The view's drawable must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource ignores alpha, so pixels whose top byte is 0 are made opaque white to
        // act as the paper.
        for (int i = 0; i < pixels.length; i++) if (pixels[i] >>> 24 == 0) pixels[i] = 0xFFFFFFFF;
        // HybridBinarizer turns luminance into black and white, and decode throws if no QR code is
        // found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static void touch(android.view.View view, int action) {
        // Sends a single event of the given action at (1,1), with zero down and event times,
        // through the view's normal dispatch path.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void theCardDetailSharesTheCardAsAQrCodeOfTheSignedInUser() throws Exception {
        Robolectric.buildActivity(first_screen.class).setup(); // prepares the database
        // The decrypted payload checked below must name a sharer after the #.
        storeOwnProfile(USER);
        // the card is added by its code, which opens its detail screen
        online_profiler_installation_screen add = Robolectric.buildActivity(online_profiler_installation_screen.class).setup().get();
        ((EditText) add.findViewById(R.id.ed_ucid)).setText("5VG7I3L7");
        // onRunButtonClick is called directly with a null view instead of clicking a button.
        add.onRunButtonClick(null);
        // The result of the wait is not asserted here.
        Start.await(() -> shadowOf(add).peekNextStartedActivity() != null, 10000);
        Activity detail = next(add, commercial_list_detail_screen.class);

        // An ACTION_UP on bottom_swipe alone opens the QR screen.
        touch(detail.findViewById(R.id.bottom_swipe), MotionEvent.ACTION_UP);
        EncodeActivity qr = next(detail, EncodeActivity.class);
        assertEquals("Linden Cafe", ((TextView) qr.findViewById(R.id.header_text)).getText().toString());
        assertEquals("5VG7I3L7", ((TextView) qr.findViewById(R.id.contents_text_view)).getText().toString());
        String link = scan(qr.findViewById(R.id.image_view));
        // The drawn code must contain exactly the DATA extra the detail screen passed.
        assertEquals(qr.getIntent().getStringExtra("DATA"), link);
        assertTrue(link.startsWith("https://app.example/businessshare/") && link.endsWith("#BUS"));
        // This strips the fixed prefix and the #BUS suffix, leaving only the encrypted token.
        String payload = link.substring("https://app.example/businessshare/".length(), link.length() - "#BUS".length());
        assertEquals("5VG7I3L7#U4K7P2M9Q", new AesCipher("BUS").decrypt(payload));

        // Close reopens the detail screen for the same card through its ucid extra and finishes
        // the QR screen.
        qr.findViewById(R.id.close_but).performClick();
        Intent back = shadowOf(qr).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), back.getComponent().getClassName());
        assertEquals("5VG7I3L7", back.getStringExtra("ucid"));
        assertTrue(qr.isFinishing());
    }

    @Test
    public void theQrSliderGoesHomeWhenTouched() {
        Activity home = Robolectric.buildActivity(first_screen.class).setup().get();
        home.findViewById(R.id.entry_qr_slider).performClick();
        qr_slider slider = next(home, qr_slider.class);
        touch(slider.findViewById(R.id.imageView1), MotionEvent.ACTION_UP);
        assertEquals(first_screen.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slider.isFinishing());
        // a drag goes home once
        qr_slider dragged = Robolectric.buildActivity(qr_slider.class).setup().get();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            touch(dragged.findViewById(R.id.imageView1), action);
        assertEquals(first_screen.class.getName(), shadowOf(dragged).getNextStartedActivity().getComponent().getClassName());
        // Down, move and up must start first_screen only once, because a second started intent
        // would make this non-null.
        assertNull(shadowOf(dragged).getNextStartedActivity());
        assertTrue(dragged.isFinishing());
    }
}
