/*
 * Saves two WD03 faces, makes the device offline and puts a WatchFaceListFragment into a bare
 * FragmentActivity. The first test reports the saved list to the fragment and checks the grid's
 * hottest-first order, then taps a face and checks that the WD03 sync dialog is added under its
 * tag. The second test pulls the grid down by touch and checks that the refresh starts on release
 * and stops once the main looper has run.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.data.models.WatchFaceForWD03;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The watch face store: a grid of the faces the download saved, and a tap that opens the sync dialog. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceListFragmentTest {
    FragmentActivity activity;

    /**
     * Builds a WD03 face whose number is "W" plus its id and whose class is "1"; the downloads
     * value is what decides the hottest-first order below.
     */
    static WatchFaceForWD03 face(int id, String name, int downloads) {
        WatchFaceForWD03 face = new WatchFaceForWD03();
        face.setId(id);
        face.setWatchNo("W" + id);
        face.setWatchName(name);
        face.setDownCount(downloads);
        face.setWatchClass("1");
        return face;
    }

    @Before
    public void storeTwoFaces() {
        Context app = RuntimeEnvironment.getApplication();
        // Offline: the list's download dialog closes at once, and the grid shows what is stored.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Loud has 40 downloads and Quiet has 3, so a hottest-first grid puts Loud at position 0.
        WatchFaceManager.saveWatchFaces(app, Arrays.asList(face(1, "Quiet", 3), face(2, "Loud", 40)));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void savedFacesShowHottestFirstAndATapOpensTheSyncDialog() {
        WatchFaceListFragment list = WatchFaceListFragment.createFragment(WatchFaceListFragment.SortType.HOTTEST, WatchFaceType.WD03);
        // commitNow attaches the fragment at once, so its view exists for the lookups that follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // What the download dialog reports once it has saved the list.
        list.onResult(true, "");

        GridView grid = ((PullToRefreshGridView) list.getView().findViewById(R.id.pull_grid)).getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 holds the face with 40 downloads.
        assertEquals("Loud", ((WatchFaceForXH) grid.getAdapter().getItem(0)).getWatchName());

        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap adds the dialog to the list's child fragment manager, not to the activity's.
        assertNotNull(list.getChildFragmentManager().findFragmentByTag("Wd03WatchFaceDialog"));
    }

    @Test
    public void aPullWhileOfflineEnds() {
        WatchFaceListFragment list = WatchFaceListFragment.createFragment(WatchFaceListFragment.SortType.LATEST, WatchFaceType.WD03);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        PullToRefreshGridView pull = (PullToRefreshGridView) list.getView().findViewById(R.id.pull_grid);
        // One down, move and up sequence from y 0 to y 500 drags far enough to set the grid
        // refreshing.
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 500, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 500, 0));
        // The refresh has started on the up event, before any main-looper work has run.
        assertTrue(pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        // the download dialog closed at once (no network): the list stops refreshing
        assertFalse(pull.isRefreshing());
    }
}
