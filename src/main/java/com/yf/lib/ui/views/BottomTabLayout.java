/*
 * Builds in code the view tree a FragmentTabHost uses. A vertical column holds the fragment
 * container, a zero-size tabcontent frame and the tab widget, and the host that holds the column
 * fills this layout. setup then binds the host to a FragmentManager, with the custom container as
 * the place fragments go.
 */
package com.yf.lib.ui.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.yf.lib.R;

/**
 * A tab host whose fragments fill the space above a row of tabs at the bottom.
 */
public class BottomTabLayout extends FrameLayout {
    private final FragmentTabHost tabHost;

    public BottomTabLayout(Context context) {
        this(context, null);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabHost = new FragmentTabHost(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(context);
        content.setId(R.id.libyf_tab_content);
        // Height 0 with weight 1 makes this container take all the height the tab row leaves.
        column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        // The standard tabcontent id is present but sized 0 by 0, so it takes no space, and
        // fragments are shown in the container above instead.
        column.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabHost.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabHost, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Must run before tabs are added.
     */
    public void setup(FragmentManager manager) {
        tabHost.setup(getContext(), manager, R.id.libyf_tab_content);
    }

    public FragmentTabHost getTabHost() {
        return tabHost;
    }
}
