/*
 * Builds a screen with a header, a tab strip and a three-page pager, and recolors the header and
 * the strip to match the selected page. The header's second line gets the current year appended.
 * The pager takes its pages and tab titles from SampleFragmentPagerAdapter, and the strip is bound
 * to that pager. A page-change listener set on the strip then picks one of three colors from the
 * selected position.
 */
package com.gardefen.voicechange.testlib;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.gardefen.voicechange.R;

import java.util.Calendar;

public class LinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_activity);
        // Declared final so the page-change listener below can capture it and recolor the header.
        final LinearLayout llHeader = (LinearLayout) this.findViewById(R.id.llHeader);
        final TextView tvTitleInfo2 = (TextView)findViewById(R.id.tvTitleInfo2);

        // The year comes from the device clock in the default time zone, so the text reads as the
        // info2 string, a space, the year and a period.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        tvTitleInfo2.setText(getString(R.string.info2) + " " + year + ".");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        SampleFragmentPagerAdapter adapter = new SampleFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Give the PagerSlidingTabStrip the ViewPager
        final PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Attach the view pager to the tab strip
        tabsStrip.setViewPager(viewPager);
        // The listener is set on the strip after setViewPager has bound the strip to the pager.
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Positions are matched against the adapter's constants, so the colors follow the
                // adapter's page order; any other position leaves both colors unchanged.
                if(position == SampleFragmentPagerAdapter.GAME_FRAGMENT){
                    tabsStrip.setBackgroundColor(getResources().getColor(R.color.blue_bold));
                    llHeader.setBackgroundColor(getResources().getColor(R.color.blue_bold));
                }else if(position == SampleFragmentPagerAdapter.APP_FRAGMENT){
                    tabsStrip.setBackgroundColor(getResources().getColor(R.color.green2));
                    llHeader.setBackgroundColor(getResources().getColor(R.color.green2));
                }else if(position == SampleFragmentPagerAdapter.KID_FRAGMENT){
                    tabsStrip.setBackgroundColor(getResources().getColor(R.color.yellow));
                    llHeader.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


}
