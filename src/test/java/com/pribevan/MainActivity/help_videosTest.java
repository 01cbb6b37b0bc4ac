/*
 * Checks that the help screen shows its headings and questions in the language stored in settings.
 * The test switches pribevan_settings to Deutsch while the home screen is open, taps the help
 * entry, builds help_videos from the intent that tap started, and waits for the expandable list
 * adapter. It flattens the adapter into lines, each group's titleName followed by its children as
 * "- sub_heading: sub_value". It then compares the whole list, so both order and count matter.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class help_videosTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    @Test
    public void helpListsTheHeadingsAndQuestionsOfTheChosenLanguage() throws Exception {
        Activity home = openHome();
        // The language changes after the home screen is already open, so the help screen must read
        // it when it loads.
        execute("UPDATE pribevan_settings SET language='Deutsch' WHERE id='1'");

        home.findViewById(R.id.entry_help).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        help_videos help = Robolectric.buildActivity(help_videos.class, opened).setup().get();
        // The adapter is set asynchronously, and null means the content has not loaded yet.
        assertTrue(Start.await(() -> help.getExpandableListAdapter() != null, 10000));

        ExpandableListAdapter list = help.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < list.getGroupCount(); g++) {
            // Groups and children are Maps keyed by the field names the adapter was built with.
            shown.add(String.valueOf(((Map<?, ?>) list.getGroup(g)).get("titleName")));
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                Map<?, ?> child = (Map<?, ?>) list.getChild(g, c);
                shown.add("- " + child.get("sub_heading") + ": " + child.get("sub_value"));
            }
        }
        // Two groups with one question each; any extra, missing or reordered entry fails the
        // equality.
        assertEquals(Arrays.asList("Karten",
                "- Wie füge ich eine Karte hinzu?: Scannen Sie den QR-Code der Karte oder geben Sie ihren Code ein.",
                "Punkte und Stempel",
                "- Wie sammle ich Punkte?: Scannen Sie den QR-Code auf Ihrem Beleg."), shown);
    }
}
