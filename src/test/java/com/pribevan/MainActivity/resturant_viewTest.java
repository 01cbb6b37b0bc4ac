/*
 * Checks the back handling of resturant_view. Back must not close the order page while it shows
 * the menu, and must close it once the WebView reports that an index page has loaded. The test
 * calls the page's WebViewClient directly through onPageFinished, so no real page load takes
 * place, and it builds both URLs through MainActivity.host.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.profiler.MainActivity;

import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/** The order page under the server setting (pribevan.server, which Phone's server sets). */
@RunWith(RobolectricTestRunner.class)
public class resturant_viewTest extends Phone {

    @Test
    public void backClosesTheOrderPageOnceTheIndexPageHasLoaded() throws Exception {
        // The url extra is the page the screen opens, with the business and the user passed as
        // comUcid and perUcid.
        Intent open = new Intent(locatableDevice(), resturant_view.class)
                .putExtra("url", MainActivity.host("https://menu.example") + "/Menu/menu_new_design.php?comUcid=R7D3W9XB&perUcid=" + USER);
        resturant_view order = Robolectric.buildActivity(resturant_view.class, open).setup().get();
        WebView page = order.findViewById(R.id.map);
        // This reports the menu page as loaded, and back must then leave the screen open.
        shadowOf(page).getWebViewClient().onPageFinished(page, open.getStringExtra("url"));
        order.onBackPressed();
        assertFalse(order.isFinishing());

        // Once an index.php page has finished loading, the same back press closes the activity.
        shadowOf(page).getWebViewClient().onPageFinished(page, MainActivity.host("https://main-site.example") + "/restaurant/index.php?comUcid=R7D3W9XB");
        order.onBackPressed();
        assertTrue(order.isFinishing());
    }
}
