/*
 * Robolectric tests of the wallet's order-history tab and the screens it opens: the order cards,
 * the receipt dialog, the review, dial and track actions, and the map page. historyTab signs the
 * user in, opens the wallet on tab "3" and builds the history activity from the intent the tab
 * host holds for that tab, so the screen gets the same extras the wallet gives it. historyTab also
 * waits for the list's adapter and lays the list out, which the tests need before they read rows
 * through getChildAt. The last two tests check that the map finishes when location is denied and
 * that an unknown user sees the empty-history view.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.custom.dialogbox.ReceiptDialog;
import com.pribevan.version.R;

import app.profiler.LoyaltyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class bill_historyTest extends Phone {

    /** Signs the user in and opens the wallet's order history tab, as My_Wallet hands it its content. */
    static Activity historyTab(String ucid) throws Exception {
        Start.prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        LoyaltyDatabase.getInstance(app).prepareDatabase();
        // Empties the personal table before the profile for ucid is stored, so no row left from
        // earlier setup remains beside it.
        execute("DELETE FROM personal");
        storeOwnProfile(ucid);
        // The "selectTab" extra "3" opens the wallet on the history tab, and setup() creates its
        // tabHost.
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class).putExtra("selectTab", "3")).setup().get();
        // The inner shadowOf gives the tab host's current TabSpec and the outer one gives that
        // spec's content as an Intent.
        Intent content = shadowOf(shadowOf(wallet.tabHost).getCurrentTabSpec()).getContentAsIntent();
        Activity history = Robolectric.buildActivity(bill_history.class, content).setup().get();
        ListView list = history.findViewById(R.id.billList);
        // The adapter is only set once the orders have loaded, so this polls for up to 10000 and
        // fails if no adapter appears by then.
        assertTrue(Start.await(() -> list.getAdapter() != null, 10000));
        // A ListView creates child views only when it is measured and laid out; an exact 1080 x
        // 5000 area is tall enough for all three cards to exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return history;
    }

    @Test
    public void ordersShowAsCardsWithTheirBillAndATrackableOrderOpensItsMap() throws Exception {
        Activity history = historyTab("U4K7P2M9Q");
        ListView list = history.findViewById(R.id.billList);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Green Fork", text(first, R.id.billHead));
        assertEquals("Delivered", text(first, R.id.status));
        assertEquals("Order no. : GF-1001", text(first, R.id.orderno));
        assertEquals("€34.50", text(first, R.id.billtot));
        // The label of the reorder button follows the order's state: "Review" for the delivered
        // first order and "Prepare" for the second.
        assertEquals("Review", text(first, R.id.reorder));
        assertEquals("Prepare", text(list.getChildAt(1), R.id.reorder));

        first.findViewById(R.id.viewBill).performClick();
        // The click shows a dialog, and its decor view holds the receipt's fields.
        View bill = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReceiptDialog);
        assertEquals("GF-1001", text(bill, R.id.orderNo));
        // The delivery charge is shown on the receipt as a separate field.
        assertEquals("€2.50", text(bill, R.id.deliPrice));

        first.findViewById(R.id.reorder).performClick();
        Intent review = shadowOf(history).getNextStartedActivity();
        // Only the part up to "lang=" is checked, so the language value is not fixed here.
        assertTrue(review.getStringExtra("url"), review.getStringExtra("url").startsWith(
                Start.startServer() + "/Menu/rating.php?comUcid=R7D3W9XB&perUcid=U4K7P2M9Q&id=1001&lang="));
        first.findViewById(R.id.callBusiness).performClick();
        Intent call = shadowOf(history).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:49305550303", call.getDataString());

        // The third order is still under way, so its button reads "Track" and starts map_view
        // instead of the rating page.
        View onTheWay = list.getChildAt(2);
        assertEquals("Track", text(onTheWay, R.id.reorder));
        onTheWay.findViewById(R.id.reorder).performClick();
        Intent track = shadowOf(history).getNextStartedActivity();
        assertEquals(map_view.class.getName(), track.getComponent().getClassName());
        // Fine location is granted before the map activity is built, so its WebView loads the map
        // page for order 1003.
        Start.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity map = Robolectric.buildActivity(map_view.class, track).setup().get();
        String url = shadowOf((WebView) map.findViewById(R.id.map)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Start.startServer() + "/Menu/maploc.php?id=1003&lang="));
    }

    @Test
    public void aReceiptWhoseLastItemHasNoOptionsListsEveryItem() {
        ReceiptDialog bill = new ReceiptDialog(RuntimeEnvironment.getApplication(), "Green Fork", "Bergmannstrasse 5", "2026-11-15", "19:20",
                "Anna", "030 5550101", "Lindenstrasse 3", "GF-1001", "Delivered", "2~/2", "Lentil curry~/Lemonade", "12.50~/3.50",
                "34.50", "", "", "", "Delivery", "2.50", "EUR-Euro", "", "Rice#/Naan~/", "1,1~/");
        ViewGroup items = bill.findViewById(R.id.itemLayout);
        // The last row is the lemonade: quantity 2 times price 3.50 gives the €7.00 expected in
        // that row's second child.
        assertEquals("€7.00", ((TextView) ((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void theMapClosesWhenLocationIsDenied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity map = Robolectric.buildActivity(map_view.class, new Intent(app, map_view.class).putExtra("qrCode", "1003").putExtra("lang", "English")).setup().get();
        // The denied result is passed straight to the activity's callback; request code 124 is
        // sent as given, and the activity is expected to finish.
        map.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(map.isFinishing());
    }

    @Test
    public void aServerErrorShowsTheEmptyHistory() throws Exception {
        // For this ucid the server gives no order list, so the history falls back to its empty
        // state.
        Activity history = historyTab("UNKNOWN001");
        // The empty-state view is shown and the list is hidden.
        assertEquals(View.VISIBLE, history.findViewById(R.id.noeikard).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.billList).getVisibility());
        assertEquals("No orders yet.", text(history.getWindow().getDecorView(), R.id.noeikardtext2));
    }
}
