/*
 * Tests how phone notifications and call states reach the watch, each test starting from a freshly
 * initialised GattApp. Posted notifications go into NLService, and call intents go into the call
 * receivers. The outcome is read two ways: from the NLSERVICE_RESULT broadcasts the library sends,
 * and from the alerts and notices recorded by a linked WatchStandIn. Each check idles the main
 * looper first, so that queued work has run before anything is asserted.
 */
package com.yf.gattlib;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction2.ResetCacheTransaction;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.IncomingCallNotifier;
import com.yf.gattlib.notification.NLService;
import com.yf.gattlib.notification.NotificationInfo;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.broadcasts.MyCallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone shows, on its way to the watch: posted notifications through the filter chain
 * and the white list, and calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library on its own: each test joins it as the app does
public class NotificationForwardingTest {

    /**
     * Set again before each test, and used by results() to read the broadcasts sent so far.
     */
    Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Joins the library to the test's Application before any service or receiver runs.
        GattApp.getInstance().init(app);
    }

    List<NotificationInfo> results() {
        // Runs queued main-looper work first, so forwards still pending have sent their
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        List<NotificationInfo> out = new ArrayList<>();
        // The broadcast list keeps growing across the test, so each call returns every result so
        // far, not only the new ones; get(1) later depends on this.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.yf.gattlib.intent.action.NLSERVICE_RESULT".equals(i.getAction())) {
                out.add(i.getParcelableExtra("notification"));
            }
        }
        return out;
    }

    /** A watch stand-in linked as GattLinkTest links it, subscribed to the phone's server. */
    static WatchStandIn linkedWatch() {
        // Runs GattLinkTest's setup steps in their order, so the watch is linked before anything
        // is posted.
        GattLinkTest link = new GattLinkTest();
        link.startApp();
        link.connectAndInit();
        return link.watch;
    }

    static StatusBarNotification posted(String pkg, int id, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).build();
        // Uses the package as both package and op package, with no tag and post time 0;
        // notifications are told apart only by package, id and text.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    // The chain is one per process, as in the app, so its cases run in one test.
    @Test
    public void onlyNewTextOfWhiteListedAppsReachesTheWatch() {
        WatchStandIn watch = linkedWatch();
        NLService service = Robolectric.buildService(NLService.class).create().get();

        // Of these four posts only the first passes: the repeat of id 1 has no new text, the
        // progress text is dropped, and the last app is not yet on the white list.
        service.onNotificationPosted(posted("com.tencent.mm", 1, "Ann", "see you at 8"));
        service.onNotificationPosted(posted("com.tencent.mm", 1, "Ann", "see you at 8"));
        service.onNotificationPosted(posted("com.tencent.mm", 2, "Update", "downloading 42%"));
        service.onNotificationPosted(posted("com.example.chat", 3, "Bob", "hello"));
        assertEquals(1, results().size());
        NotificationInfo info = results().get(0);
        assertEquals("com.tencent.mm", info.sourcePackage);
        assertEquals("Ann", info.title);
        assertEquals("see you at 8", info.content);
        assertEquals(1, watch.alerts.size());
        assertArrayEquals(new String[]{"4", "Ann", "see you at 8"}, watch.alerts.get(0)); // 4: a chat app

        // The user adds the app to the list; the filter reloads it when told.
        WhiteApp.addWhiteApp("com.example.chat");
        // The main looper is idled right after, so the filter has reloaded the list before the
        // next post.
        app.sendBroadcast(new Intent("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP"));
        shadowOf(Looper.getMainLooper()).idle();
        service.onNotificationPosted(posted("com.example.chat", 4, "Bob", "hello again"));
        assertEquals(2, results().size());
        assertEquals("hello again", results().get(1).content);

        // A text longer than the watch takes (486 bytes; it asks for 256) is cut at a character's end.
        StringBuilder text = new StringBuilder();
        // 162 characters from U+4E00 take 3 UTF-8 bytes each, 486 in all. 85 of them are 255
        // bytes, and 86 would be 258, over the watch's 256, so the cut falls after character 85.
        for (int i = 0; i < 162; i++) {
            text.append((char) ('\u4e00' + i));
        }
        service.onNotificationPosted(posted("com.example.chat", 5, "Li", text.toString()));
        // Called only to idle the looper; the check reads the watch's last alert.
        results();
        assertEquals(text.substring(0, 85), watch.alerts.get(watch.alerts.size() - 1)[2]);

        // An SMS passes as "SMS" on the list, under its sender.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        service.onNotificationPosted(posted("com.android.messaging", 6, "Ann", "on my way"));
        results();
        assertArrayEquals(new String[]{"0", "Ann", "on my way"}, watch.alerts.get(watch.alerts.size() - 1));

        // One read on the phone at once leaves the watch too.
        int notices = watch.notices.size();
        service.onNotificationRemoved(posted("com.android.messaging", 6, "Ann", "on my way"));
        results();
        assertEquals(notices + 1, watch.notices.size());
        assertEquals(2, watch.notices.get(notices)[0]); // removed
    }

    @Test
    public void anInstalledAppsRepeatIsDroppedAndItsFirstGoesUnderTheAppsLabel() {
        WatchStandIn watch = linkedWatch();
        NLService service = Robolectric.buildService(NLService.class).create().get();

        // The test app's own package stands in for an installed app. Its title and text arrive
        // joined by a colon under the label "Smart".
        service.onNotificationPosted(posted(app.getPackageName(), 7, "Sync", "done"));
        service.onNotificationPosted(posted(app.getPackageName(), 7, "Sync", "done"));
        assertEquals(1, results().size());
        assertArrayEquals(new String[]{"0", "Smart", "Sync:done"}, watch.alerts.get(0));
    }

    @Test
    public void anIncomingCallThatEndsIsSentWithTheNumberAndItsText() {
        // Fixes the incoming text so the test does not depend on the app's string resources.
        IncomingCallNotifier receiver = new IncomingCallNotifier() {
            @Override
            protected String getIncomingText(android.content.Context context) {
                return "Incoming call";
            }
        };
        // Only the ringing intent carries the number; the result after IDLE still has it, so the
        // receiver keeps it from RINGING.
        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_RINGING, "5550101"));
        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        // Neither ringing nor going off-hook sends a result; only the return to idle does.
        assertTrue(results().isEmpty());
        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_IDLE, null));

        NotificationInfo info = results().get(0);
        assertEquals("5550101", info.title);
        assertEquals("5550101\nIncoming call", info.content);
        assertEquals(1, info.category);
        assertEquals("com.android.phone", info.sourcePackage);
    }

    @Test
    public void aRingingCallReachesTheWatchAndItsEndKeepsItsId() {
        WatchStandIn watch = linkedWatch();
        MyCallReceiver receiver = new MyCallReceiver();
        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_RINGING, null)); // Android 9+: first without the number
        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_RINGING, "5550199"));
        shadowOf(Looper.getMainLooper()).idle();
        // The alert comes from the second RINGING, the one with the number.
        assertArrayEquals(new String[]{"1", "5550199", "5550199\nIncoming call"}, watch.alerts.get(0));

        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        receiver.onReceive(app, call(TelephonyManager.EXTRA_STATE_IDLE, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Notice 0 came with the ringing alert, and notice 1 from the end of the call.
        byte[] removed = watch.notices.get(1);
        assertEquals(2, removed[0]);
        // Bytes 4 to 7 of both notices match, so the removal names the same notification as the
        // alert.
        assertArrayEquals(Arrays.copyOfRange(watch.notices.get(0), 4, 8), Arrays.copyOfRange(removed, 4, 8));
    }

    @Test
    @Config(shadows = NotificationForwardingTest.EndingTelecom.class)
    public void aCallRejectedOnTheWatchEnds() {
        WatchStandIn watch = linkedWatch();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        ((ShadowTelecomManager) Shadow.extract(telecom)).setIsInCall(true);
        TransactionContext.getInstance().registerPassive(new ResetCacheTransaction()); // as the app registers it
        // The watch sends frame 0xA2; the test passes only once the shadow's endCall has cleared
        // the call.
        watch.send(WatchStandIn.frame(0xA2, 0));
        GattLinkTest.await(() -> !telecom.isInCall(), 0);
    }

    /** Robolectric's TelecomManager.endCall leaves the call going; Android's ends it. */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            // Reports whether a call was going, then ends it.
            boolean ended = isInCall();
            setIsInCall(false);
            return ended;
        }
    }

    static Intent call(String state, String number) {
        // A null number is stored as a null extra, as for the phone-state intents that carry no
        // number.
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return intent;
    }
}
