/*
 * Binds a SlidingTabLayout to a three-page ViewPager inside a set-up activity and taps the third
 * tab. It then checks that the pager ends on page 2 and that the adapter's updateTabState calls
 * record how the selection moved. The adapter's getView gives one TextView per tab, and the
 * layout's first child holds those tab views in order.
 */
package com.yf.smart.lenovo.ui.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The statistics tabs: a tap on a tab turns the pager there, and the tabs follow the page shown. */
@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void aTabTapTurnsThePagerAndTheSelectionFollows() {
        // The set-up activity gives the tab strip and the pager a window to be laid out in once
        // setContentView attaches them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter with three plain views; isViewFromObject matches each page view
        // against the object that instantiateItem returned.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The tab strip is 300 by 50 and the pager 300 by 300, stacked in a vertical layout.
        root.addView(tabs, 300, 50);
        root.addView(pager, 300, 300);
        activity.setContentView(root);

        // Records each updateTabState call as the position followed by "+" when selected or "-"
        // when not.
        final List<String> states = new ArrayList<>();
        tabs.bindViewPager(pager, new TabViewAdapter() {
            @Override
            public int getIndicatorColor(int position) {
                return 0xFF2196F3;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }

            @Override
            public void updateTabState(int position, View tab, boolean selected) {
                states.add(position + (selected ? "+" : "-"));
            }

            @Override
            public View getView(int position, View tab, ViewGroup parent) {
                TextView label = new TextView(parent.getContext());
                label.setText("tab " + position);
                return label;
            }
        });
        // Binding leaves work on the main looper; once it has run, only tab 0 has been marked
        // selected, with no deselect calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0+]", states.toString());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The pager scrolls to the page over some frames; nothing draws here, so they are run by hand.
        for (int frame = 0; frame < 60; frame++) {
            // Each pass moves the main looper clock on by one 16 ms frame and then lets the pager
            // take a scroll step, so 60 passes cover about a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        // Page 2 was reached, so the tab tap turned the pager through the layout's binding.
        assertEquals(2, pager.getCurrentItem());
        // The selection follows the scroll across tab 1, deselecting each tab it leaves.
        assertEquals("[0+, 1+, 0-, 2+, 1-]", states.toString());
    }
}
