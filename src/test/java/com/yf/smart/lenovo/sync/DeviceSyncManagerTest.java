package com.yf.smart.lenovo.sync;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.bindFromDeviceTab;
import static com.yf.host.WatchLink.registerAccount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/** A pull on the Goal tab syncs the bound watch: its activity records go to the server, whose day record the tab shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncManagerTest {

    @Test
    public void aPullOnTheGoalTabSyncsTheWatchAndShowsTheDaysSteps() throws Exception {
        // the sync manager outlives other tests' Applications and runs (a watch that went away mid-sync)
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "syncState", 0);
        registerAccount("sync");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E1:01", "Lenovo W5 4455", "45.18").install();
        MainActivity main = bindFromDeviceTab(w5);
        await(() -> ((TextView) main.findViewById(R.id.device_tab_info)).getText().toString().startsWith("Battery"));

        // The watch holds a walk of 432 steps at 08:00 today, which its pedometer counted too.
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        w5.holdActivities(ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1)
                .putLong(eight.getTimeInMillis() / 1000).putShort((short) 3600).putShort((short) 200)
                .putShort((short) 0).putShort((short) 432).array());

        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pull = main.findViewById(R.id.dv_lv);
        long now = SystemClock.uptimeMillis();
        for (float[] at : new float[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) at[0], 100, at[1], 0));
        }
        TextView steps = (TextView) main.findViewById(R.id.step);
        await(() -> steps.getText().toString().equals("432 steps"));
        assertEquals("200\nCalories", ((TextView) main.findViewById(R.id.calorie)).getText().toString());
    }
}
