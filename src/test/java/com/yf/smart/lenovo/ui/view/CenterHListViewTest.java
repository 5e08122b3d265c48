/*
 * Lays out a CenterHListView in a plain activity, fills it with ten fixed-width items and records
 * every position its centre listener reports. Selecting an item must report that item once. A drag
 * that moves the strip by two item widths must then report the item that ends up in the middle,
 * with nothing else reported in between.
 */
package com.yf.smart.lenovo.ui.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The week/month history strip: it opens on a chosen item and reports the item a drag leaves in the middle. */
@RunWith(RobolectricTestRunner.class)
public class CenterHListViewTest {

    @Test
    public void reportsTheSelectedItemThenTheOneADragCentres() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CenterHListView list = new CenterHListView(activity, null);
        // At 1000 px wide with 100 px items, ten items fill the strip and its middle is at x =
        // 500.
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 200));
        final List<Integer> centred = new ArrayList<>();
        list.setOnCenterItemListener((adapter, position) -> centred.add(position));

        String[] weeks = new String[10];
        for (int i = 0; i < weeks.length; i++) {
            weeks[i] = "week " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, 0, weeks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = new TextView(getContext());
                view.setText(getItem(position));
                // Each item is fixed at 100 by 200 px, so the drag distances below map exactly
                // onto item widths.
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 200));
                return view;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        list.setActionUp(true);
        list.setSelectionInt(8);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting 8 reports it once and leaves it at the centre.
        assertEquals("[8]", centred.toString());
        assertEquals(8, list.centerPosition());

        // Two items' width to the right brings week 6 to the middle.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        // Moves in 20 px steps from 320 to 500, each event stamped later than the one before, for
        // a 200 px drag in all.
        for (int x = 320; x <= 500; x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 100, 0));
        // Exactly two reports, in order: the selection, then the item the drag centred; the moves
        // themselves added none.
        assertEquals("[8, 6]", centred.toString());
    }
}
