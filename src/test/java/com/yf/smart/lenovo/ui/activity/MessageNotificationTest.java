/*
 * Builds two messages that differ only in title, hands them to the message screen in the
 * "resultList" extra, and checks three things: the list's adapter holds both, the second row shows
 * its title and a shortened creation time, and the empty-state view stays hidden.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.FriendInfomode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message screen lists the messages the personal page hands over. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    /**
     * Every message built here gets the same type, body and creation time, so rows can be told
     * apart only by title.
     */
    private static FriendInfomode systemMessage(String title) {
        FriendInfomode message = new FriendInfomode();
        message.setMsgType(3);
        message.setMsgTitle(title);
        message.setMsgContent("body");
        message.setCreateTime("2026-03-05 14:30:00");
        return message;
    }

    @Test
    public void theHandedOverMessagesAreListed() {
        ArrayList<FriendInfomode> messages = new ArrayList<>();
        messages.add(systemMessage("Welcome"));
        messages.add(systemMessage("New firmware"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNotification.class)
                .putExtra("resultList", messages);
        MessageNotification screen = Robolectric.buildActivity(MessageNotification.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.msg_list);
        // The list gets a size and a layout pass, and the main looper is then drained, so any work
        // the screen queued during setup has run before the checks.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        // getView for position 1 inflates the second row by itself; its time keeps month, day,
        // hours and minutes and leaves out the year and seconds.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New firmware", ((TextView) row.findViewById(R.id.mni_tv_name)).getText().toString());
        assertEquals("03/05 14:30", ((TextView) row.findViewById(R.id.mni_tv_time)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.msg_empty).getVisibility());
    }
}
