/*
 * Opens LinkActivity under Robolectric and checks the title line ending in the current year and
 * the three tab titles. For each tab it also checks the colour of the header and strip, the list's
 * length, its first app and the store page a click opens.
 */
package com.gardefen.voicechange.testlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.gardefen.voicechange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** More apps (job 9). */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {

    /**
     * Backgrounds must be plain colours; any other drawable fails this cast.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void threeTabsListTheirAppsInTheirColourAndOpenTheStore() {
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
        // The expected year is read from Calendar when the test runs.
        assertEquals(activity.getString(R.string.info2) + " " + Calendar.getInstance().get(Calendar.YEAR) + ".",
                ((TextView) activity.findViewById(R.id.tvTitleInfo2)).getText().toString());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        // The strip's first child holds the tab titles in order.
        LinearLayout titles = (LinearLayout) tabs.getChildAt(0);
        assertEquals("Games", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("Apps", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals("Kids", ((TextView) titles.getChildAt(2)).getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View header = activity.findViewById(R.id.llHeader);
        int[] apps = { 6, 3, 4 };
        int[] colours = { R.color.blue_bold, R.color.green2, R.color.yellow };
        String[] first = { "Word Brain Puzzle", "Vtube Video Downloader", "Piano Cute" };
        String[] second = { "com.gardefen.plus2048", "com.gardefen.voicechange", "com.gardefen.learningcolor" };
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            // Idling the main looper lets the page change reach the header and strip before their
            // colours are read.
            ShadowLooper.idleMainLooper();
            int colour = activity.getResources().getColor(colours[tab]);
            assertEquals(colour, color(header));
            assertEquals(colour, color(tabs));
            ListView list = null;
            // The fragment is found by its ARG_TYPE, not by its place in the manager; if none
            // matches, list stays null and the count check throws.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment.getArguments().getInt(PageFragment.ARG_TYPE) == tab)
                    list = (ListView) fragment.getView();
            assertEquals(apps[tab], list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(first[tab], ((TextView) row.findViewById(R.id.tvName)).getText().toString());
            // The click is on position 1, so first names each tab's row 0 while second holds the
            // package of the app at position 1, whose store page the click opens.
            list.performItemClick(row, 1, 1);
            assertEquals("market://details?id=" + second[tab],
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
