/*
 * Keeps a horizontal row of tab views in step with a ViewPager. bindViewPager clears the inner tab
 * strip, hands the adapter to it, installs PageListener on the pager and builds one tab view per
 * pager page; the pager must already have its adapter. After that, pager scroll and selection
 * events move the strip's indicator, scroll this view so the current tab sits one margin from the
 * left edge, and tell the adapter which tab is selected. Clicking a tab switches the pager to that
 * page, and pager callbacks are passed on to an optional outside listener.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.yf.smart.lenovo.R;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final SlidingTabStrip tabStrip;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private TabViewAdapter tabAdapter;
    /**
     * Left margin in pixels kept before a scrolled-to tab: 24 dp, which is 48 px at density 2.
     */
    private int tabOffset;
    /**
     * -1 means no tab is selected yet.
     */
    private int selectedTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute index 0 gives the indicator thickness, or -1 if unset, and index 1 gives
        // whether the indicator matches the strip height, or false if unset. The TypedArray is
        // recycled in finally even when a read throws.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SlidingTabLayout);

        final float indicatorThickness;
        final boolean indicatorMatchHeight;

        try {
            indicatorThickness = a.getDimension(
                    0,
                    -1);

            indicatorMatchHeight = a.getBoolean(
                    1,
                    false);

        } finally {
            a.recycle();
        }

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        tabOffset = (int) (24 * getResources().getDisplayMetrics().density);
        selectedTab = -1;
        tabStrip = new SlidingTabStrip(context);
        tabStrip.setIndicatorMatchHeight(indicatorMatchHeight);
        tabStrip.setIndicatorHeight(indicatorThickness);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setIndicatorMatchHeight(boolean indicatorMatchHeight) {
        tabStrip.setIndicatorMatchHeight(indicatorMatchHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} that will receive the page change callbacks.
     *
     * @param listener the listener to pass each callback to
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Kept here instead of being set on the pager, because bindViewPager gives the pager a
        // PageListener that forwards each callback to this listener.
        pageChangeListener = listener;
    }

    public void bindViewPager(ViewPager viewPager, TabViewAdapter tabAdapter) {
        // Rebinding starts from an empty strip and no selection, so tabs from an earlier pager are
        // dropped. The next selectTab call then marks its tab without unmarking an old one.
        tabStrip.removeAllViews();
        selectedTab = -1;
        this.tabAdapter = tabAdapter;
        tabStrip.setTabViewAdapter(tabAdapter);

        this.viewPager = viewPager;
        // A null pager leaves the strip empty and installs no listener.
        if(viewPager != null) {
            viewPager.setOnPageChangeListener(new PageListener());
            populateTabs();
        }
    }

    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter gets the strip as parent. A view without a parent is added as a new tab;
            // if the adapter returns the strip itself, the tab is taken as child i. Either way,
            // every tab shares one click listener.
            View view = tabAdapter.getView(i, null, tabStrip);
            if(view.getParent() == null) {
                tabStrip.addView(view);
            } else if(view == tabStrip) {
                view = tabStrip.getChildAt(i);
            }

            view.setOnClickListener(tabClickListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(viewPager != null) {
            // Lines up the scroll position and selection with the pager's current page once the
            // view is attached, with no partial offset.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Tells the adapter that the new tab is selected and then that the old one is not. getChildAt
     * returns null for the initial -1, so the first call only marks the new tab; repeating the
     * current index does nothing.
     */
    private void selectTab(int newTab) {
        if(newTab != selectedTab) {
            View tabView = tabStrip.getChildAt(newTab);
            if(tabView != null) {
                tabAdapter.setTabSelected(newTab, tabView, true);
            }

            View oldTabView = tabStrip.getChildAt(selectedTab);
            if(oldTabView != null) {
                tabAdapter.setTabSelected(selectedTab, oldTabView, false);
            }

            selectedTab = newTab;
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // For example, a tab whose left edge is at 300 px, with no offset and a 48 px margin,
            // gives a scroll of 252. Only tab 0 with no offset skips the margin and scrolls to its
            // own left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabOffset;
            }

            scrollTo(targetScrollX, 0);
            selectTab(tabIndex);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state received in onPageScrollStateChanged, read by onPageSelected.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            tabStrip.onPageScrolled(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The scroll fraction is turned into pixels of the current tab's width: halfway (0.5)
            // over a 200 px tab adds 100 px, so the row moves steadily toward the next tab.
            // scrollToTab also marks position as the selected tab.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a scroll is under way, onPageScrolled already moves the strip, so this handles
            // only an idle pager, with no partial offset.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The page index is found by matching the clicked view against the strip's children. A
            // view that is not in the strip changes nothing.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

}
