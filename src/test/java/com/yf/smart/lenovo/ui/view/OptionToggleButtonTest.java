/*
 * Checks that a state set from code changes the switch without telling the listener, while each
 * tap does tell it.
 */
package com.yf.smart.lenovo.ui.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Settings switches: only the user's taps reach the listener, not the screen showing stored values. */
@RunWith(RobolectricTestRunner.class)
public class OptionToggleButtonTest {

    @Test
    public void onlyTheUsersTapsReachTheListener() {
        OptionToggleButton toggle = new OptionToggleButton(RuntimeEnvironment.getApplication());
        final List<Boolean> heard = new ArrayList<>();
        toggle.setOnCheckedChangeListener((button, isChecked) -> heard.add(isChecked));

        // Each set from code turns the switch on silently, and each click then turns it off. The
        // listener therefore hears false twice; had the sets been reported, it would hear four
        // values, with true first.
        toggle.setCheckedFromCode(true);
        toggle.performClick();
        toggle.setCheckedFromCode(true);
        toggle.performClick();

        assertEquals(2, heard.size());
        assertEquals(false, heard.get(0));
        assertEquals(false, heard.get(1));
    }
}
