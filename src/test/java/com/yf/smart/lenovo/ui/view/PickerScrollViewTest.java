package com.yf.smart.lenovo.ui.view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile pickers: the stored value is preselected, and a drag settles on the next item. */
@RunWith(RobolectricTestRunner.class)
public class PickerScrollViewTest {
    final List<String> picked = new ArrayList<>();

    @Test
    public void opensOnTheStoredValueAndADragPicksTheNextOne() throws Exception {
        PickerScrollView picker = new PickerScrollView(RuntimeEnvironment.getApplication());
        List<PickerItem> years = new ArrayList<>();
        for (int year = 1980; year <= 1990; year++) {
            years.add(new PickerItem(String.valueOf(year), "1_" + year));
        }
        picker.setData(years);
        picker.setOnSelectListener(item -> picked.add(item.getText() + "=" + item.getValue()));
        // 200 px high: rows are 56 px apart, so a drag past 28 px moves one row.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));

        picker.setSelected("1_1985");
        drag(picker, 10);
        assertEquals("1985=1_1985", settle());

        drag(picker, -33);
        assertEquals("1986=1_1986", settle());
    }

    private void drag(PickerScrollView picker, float dy) {
        long t = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100 + dy, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 100 + dy, 0));
    }

    /** The picker eases back on a timer thread and reports once it rests. */
    private String settle() throws InterruptedException {
        for (int i = 0; i < 250 && picked.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picked.isEmpty() ? null : picked.remove(0);
    }
}
