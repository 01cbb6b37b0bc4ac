/*
 * Robolectric tests of a stored business card's detail screen. openGreenFork prepares the device
 * and database, runs CaptureActivity with a scan result so the card is fetched and stored, waits
 * until the scanner starts its next activity, then opens commercial_list_detail_screen with the
 * extras the card list uses. One test flattens every group and child view of the expandable list
 * into pairs of section title and text and checks them; the other picks the order menu item as a
 * signed-in user.
 */
package com.pribevan.profiler.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.MainActivity.resturant_view;
import com.pribevan.QRScanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Phone;
import standin.Start;

/** The detail screen of a stored business card, opened as the card list opens it. */
@RunWith(RobolectricTestRunner.class)
public class commercial_list_detail_screenTest extends Phone {

    /**
     * Walks the view tree depth first, appending each non-empty TextView's text and a space, so a
     * whole row reads as one string; empty views add nothing.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Green Fork's card, installed as the QR scanner does it, opened as the card list opens it. */
    private static commercial_list_detail_screen openGreenFork() throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("SCAN_RESULT", "R7D3W9XB")).setup().get();
        // The wait ends once the scanner has started another activity, the sign used here that the
        // install has finished.
        assertTrue(Start.await(() -> shadowOf(scanner).getNextStartedActivity() != null, 10000));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), commercial_list_detail_screen.class)
                .putExtra("ucid", "R7D3W9XB").putExtra("view", "commercial").putExtra("foc_pos1", "0").putExtra("exp_pos", "0");
        // The extras ucid, view, foc_pos1 and exp_pos are the ones the card list sends for a card.
        return Robolectric.buildActivity(commercial_list_detail_screen.class, open).setup().get();
    }

    @Test
    public void detailShowsTheCardsFields() throws Exception {
        commercial_list_detail_screen detail = openGreenFork();
        ExpandableListView list = detail.getExpandableListView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> sections = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder title = new StringBuilder(), children = new StringBuilder();
            // getGroupView and getChildView with a null convertView inflate fresh views, so each
            // section is read even if the list has not laid it out.
            texts(adapter.getGroupView(g, true, null, list), title);
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list), children);
            // The trimmed group text is the key, so two groups with the same title would merge
            // into one entry.
            sections.put(title.toString().trim(), children.toString());
        }
        assertTrue(sections.get("Business section").contains("Green Fork"));
        assertTrue(sections.get("Business section").contains("Seasonal vegetarian dishes"));
        assertTrue(sections.get("Contact person").contains("Lena Hoffmann"));
        assertTrue(sections.get("Telephone").contains("+49 30 5550303"));
        assertTrue(sections.get("Telephone").contains("+49 151 5550303"));
        assertTrue(sections.get("E-mail").contains("orders@green-fork.example"));
        assertTrue(sections.get("Address").contains("Bergmannstrasse 5"));
        assertTrue(sections.get("Trading hours").contains("Tue-Sun 12:00-22:00"));
        assertTrue(sections.get("We recommend").contains("Linden Cafe"));
        // The key set is the failure message, so a wrong count shows which sections were present;
        // nine titles are expected.
        assertEquals(sections.keySet().toString(), 9, sections.size());
    }

    @Test
    public void placeOrderOpensTheOrderPageForASignedInUser() throws Exception {
        commercial_list_detail_screen detail = openGreenFork();
        // The profile is stored after the screen opened, so the sign-in is read when item 6 is
        // clicked, not when the screen is created.
        storeOwnProfile(USER);
        shadowOf(detail).clickMenuItem(6);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(resturant_view.class.getName(), order.getComponent().getClassName());
        // The order url must carry the card as comUcid and the user as perUcid, with further
        // parameters after them.
        assertTrue(order.getStringExtra("url").contains("comUcid=R7D3W9XB&perUcid=" + USER + "&"));
    }
}
