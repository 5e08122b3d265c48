/*
 * Shows the confirm dialog in a Robolectric host activity, taps or dismisses it, and checks what
 * the host's ConfirmListener recorded. Each test shows the dialog, idles the main looper, acts on
 * the dialog's views, idles again, and compares the host's whole answer list as a string, so both
 * the order and the count of answers matter.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.yf.smart.lenovo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's yes/no dialog: the host hears each answer once, under the tag it was shown with. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

    public static class Host extends FragmentActivity implements ConfirmDialogFragment.ConfirmListener {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onConfirm(String tag, boolean confirmed) {
            // Stores the tag and the answer as one string, so a test can compare the whole list
            // through its toString, as in "[logout:true]".
            answers.add(tag + ":" + confirmed);
        }
    }

    Host host;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    DialogFragment shown() {
        // The show is committed asynchronously, so the main looper is idled before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ConfirmFragment");
    }

    @Test
    public void aButtonReportsItsAnswerOnce() {
        ConfirmDialogFragment.show(host.getSupportFragmentManager(), "logout", "Log out?");
        DialogFragment dialog = shown();
        dialog.getDialog().findViewById(R.id.rv_tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[logout:true]", host.answers.toString());
        // Null here means the sure button also dismissed the dialog.
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("ConfirmFragment"));
    }

    @Test
    public void cancelAndClosingWithoutAnAnswerReportNo() {
        ConfirmDialogFragment.showWithButtons(host.getSupportFragmentManager(), "select", "Save?", "No", "Yes", 0);
        shown().getDialog().findViewById(R.id.rv_tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ConfirmDialogFragment.show(host.getSupportFragmentManager(), "ignore_device", "Ignore?");
        // No button is pressed here; the dismiss alone must add the false answer as the second
        // entry.
        shown().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[select:false, ignore_device:false]", host.answers.toString());
    }
}
