/*
 * Renders the first row of FriendSearchAdapter for one found user whose nickname holds an opening
 * bracket, searched with words that end in that unmatched bracket, and checks that the row shows
 * the whole nickname unchanged.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.FriendInfomode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The friend search list: each user found is listed under the searched words. */
@RunWith(RobolectricTestRunner.class)
public class FriendSearchAdapterTest {

    @Test
    public void aUserFoundByANicknameWithABracketIsListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FriendInfomode anna = new FriendInfomode();
        anna.setNickname("Anna (Berlin)");
        ArrayList<FriendInfomode> found = new ArrayList<>();
        found.add(anna);

        // The search words end in an unmatched "(", and the row must still build and show the
        // name.
        View row = new FriendSearchAdapter(activity, found, "Anna (").getView(0, null, new FrameLayout(activity));
        assertEquals("Anna (Berlin)", ((TextView) row.findViewById(R.id.sfi_tv_name)).getText().toString());
    }
}
