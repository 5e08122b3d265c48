/*
 * Opens the heart-rate detail screen with a rate in the "heartRateValue" extra and reads its
 * advice text, testing each band at its edge: 101 gets the high advice, 59 the slow advice, and 60
 * and 100 get none.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yf.smart.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A measured heart rate is called high above 100, slow below 60 and normal in between. */
@RunWith(RobolectricTestRunner.class)
public class MyHeartRateDetailActivityTest {

    private static MyHeartRateDetailActivity show(int heartRate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHeartRateDetailActivity.class)
                .putExtra("heartRateValue", heartRate);
        return Robolectric.buildActivity(MyHeartRateDetailActivity.class, intent).setup().get();
    }

    private static String tips(MyHeartRateDetailActivity activity) {
        TextView tips = (TextView) activity.findViewById(R.id.heart_tips);
        // A hidden tips view counts as no advice, so a normal rate compares against the empty
        // string whatever text the view still holds.
        return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
    }

    @Test
    public void theAdviceFollowsTheBands() {
        MyHeartRateDetailActivity high = show(101);
        assertEquals(high.getString(R.string.heart_rate_high_tips), tips(high));
        // Only the high case also checks the headline label beside the advice.
        assertEquals(high.getString(R.string.heart_rate_high),
                ((TextView) high.findViewById(R.id.my_heart_rate_detail)).getText().toString());

        MyHeartRateDetailActivity slow = show(59);
        assertEquals(slow.getString(R.string.heart_rate_slow_tips), tips(slow));

        assertEquals("", tips(show(60)));
        assertEquals("", tips(show(100)));
    }
}
