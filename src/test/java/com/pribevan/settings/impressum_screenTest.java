package com.pribevan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.MainActivity.About;
import com.pribevan.MainActivity.register_screen_new;
import com.pribevan.myprofiler.terms_condition;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class impressum_screenTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    /**
     * Clicks the entry, takes the intent it started, and checks that the intent targets the
     * expected screen. If the click starts nothing, the intent is null and getComponent throws.
     */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
        from.findViewById(entry).performClick();
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutImpressumAndTermsShowTheirPagesInTheLanguage() throws Exception {
        Activity home = openHome();
        // This is set after home exists but before the screens under test are built; they are
        // expected to read 'de' from it.
        execute("UPDATE pribevan_settings SET language='Deutsch' WHERE id='1'");

        About about = open(home, R.id.entry_about, About.class);
        assertFalse(((TextView) about.findViewById(R.id.version_txt)).getText().toString().isEmpty());

        // Each open on the same home pops only the intent of its own click.
        impressum_screen impressum = open(home, R.id.entry_impressum, impressum_screen.class);
        WebView web = impressum.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected address is what Start.startServer() returns, plus the Impressum path and
        // lan=de.
        assertEquals(Start.startServer() + "/mobi_view/Impressum?lan=de", url);
        assertTrue(page(url).contains("<h1>Impressum</h1>"));
        // Robolectric's WebView only records the URL, so the test calls the screen's client
        // onPageFinished itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back on Impressum starts About rather than only closing.
        impressum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(About.class.getName(), shadowOf(impressum).getNextStartedActivity().getComponent().getClassName());

        // the terms link of the sign-up screen
        register_screen_new signUp = open(home, R.id.entry_sign_up, register_screen_new.class);
        // The agreement text carries a ClickableSpan; clicking the first one opens the terms
        // screen.
        TextView agree = signUp.findViewById(R.id.agree_read);
        ((Spanned) agree.getText()).getSpans(0, agree.getText().length(), ClickableSpan.class)[0].onClick(agree);
        Intent opened = shadowOf(signUp).getNextStartedActivity();
        terms_condition terms = Robolectric.buildActivity(terms_condition.class, opened).setup().get();
        String termsUrl = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl();
        // The terms page gets the same lan=de on the Mobi_Privacy path.
        assertEquals(Start.startServer() + "/mobi_view/Mobi_Privacy?lan=de", termsUrl);
        assertTrue(page(termsUrl).contains("<h1>Nutzungsbedingungen und Datenschutz</h1>"));
    }
}
