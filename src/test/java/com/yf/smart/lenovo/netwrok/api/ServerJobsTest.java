/*
 * Drives the app's server jobs through ServerApi, its callbacks and its own screens under
 * Robolectric, against BackendServer: register, log-in, log-out and token checks, profile saving,
 * label upload and the daily download, the swim page, per-user locations, tracking in
 * LocationService, feedback and goals reaching a bound watch, friend requests, and the EPO check.
 * Each test registers under a new e-mail built from a static counter, so accounts never collide.
 * Answers come back through the main looper, so await idles it and sleeps until a condition holds.
 * Tests that open screens first clear ServerApi's static instance so the screens' calls go to this
 * run's server.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yf.gattlib.app.GattApp;
import com.yf.host.WatchLink;
import com.yf.host.WatchStandIn;
import com.yf.host.server.BackendServer;
import com.yf.lib.ui.views.BottomTabLayout;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.Application.TestLenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.LocationDBUtil;
import com.yf.smart.lenovo.data.models.LocationModel;
import com.yf.smart.lenovo.service.LocationService;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.BongDailyDataResult;
import com.yf.smart.lenovo.data.models.BongTodayDataResult;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.data.models.RankingUser;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.RegisterRequest;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.gps.epo.bean.EPOUpdateInfoResult;
import com.yf.smart.lenovo.location.LocationTypeManager;
import com.yf.smart.lenovo.ui.activity.InfoPerfectActivity;
import com.yf.smart.lenovo.ui.activity.LenovoRegisterStart;
import com.yf.smart.lenovo.ui.activity.MainActivity;
import com.yf.smart.lenovo.ui.activity.MessageNotification;
import com.yf.smart.lenovo.ui.activity.SwimmingAvctivity;
import com.yf.smart.lenovo.ui.adapter.ActivityLabelAdapter;
import com.yf.smart.lenovo.util.Md5Util;
import com.yf.smart.lenovo.util.UserSession;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that go to the backend, through ServerApi and the app's callbacks, against the backend
 * stand-in on 127.0.0.1 (ServerApi reads its host from the system property app.server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLenovoApplication.class)
public class ServerJobsTest {

    /**
     * Static so it survives JUnit's new instance for each test; it only grows, making every e-mail
     * in the run distinct.
     */
    static int accounts;
    /**
     * BackendServer's files folder; EPO files written under it are served to the app.
     */
    File files;
    ServerApi api;
    LenovoApplication app;
    String email;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the shared server once, before any test; later shared() calls return the same
        // instance.
        BackendServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        // ServerApi takes the server from app.server when it is made; the app's own instance may
        // be older than this run's server, so the jobs go through one made now.
        files = BackendServer.shared().getFilesDir();
        api = new ServerApi();
        app = (LenovoApplication) RuntimeEnvironment.getApplication();
        email = "runner" + (++accounts) + "@example.com";
    }

    /** A ResponseCallback as the login screens use it, keeping the outcome. */
    class Outcome extends ResponseCallback {
        /**
         * Null until handleResult runs, so await can tell "no answer yet" apart from a failure
         * (false).
         */
        Boolean success;
        String message;

        Outcome() {
            // ResponseCallback is built with the application as its context.
            super(app);
        }

        @Override
        public void handleResult(boolean isSuccess, String msg) {
            success = isSuccess;
            message = msg;
        }
    }

    /** A plain Callback that keeps what came back. */
    static class Result<T> implements Callback<T> {
        /**
         * Both fields stay null until one callback fires; done() then turns true.
         */
        T value;
        String failure;

        @Override
        public void onResult(T result) {
            value = result;
        }

        @Override
        public void onFailure(String errorMessage) {
            failure = errorMessage;
        }

        boolean done() {
            return value != null || failure != null;
        }
    }

    /**
     * Up to 500 rounds of idling the main looper, where the callbacks run, then sleeping 10 ms, so
     * about five seconds plus idle time. If the condition still fails, the test fails with the
     * message.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the server", done.getAsBoolean());
    }

    /**
     * Registers the current email field with user and client type "1"; on success the app signs
     * the new user in, replacing UserSession's token and user id.
     */
    private Outcome register(String password) throws InterruptedException {
        RegisterRequest request = new RegisterRequest();
        request.setPwd(password);
        request.setUserType("1");
        request.setClientType("1");
        request.setEmail(email);
        final Outcome outcome = new Outcome();
        api.register(app, request, outcome, LoginResponse.class);
        await(() -> outcome.success != null);
        return outcome;
    }

    /**
     * Logs the current email in through the same callback type the log-in screens use; waits for
     * the answer and returns it.
     */
    private Outcome login(String password) throws InterruptedException {
        final Outcome outcome = new Outcome();
        api.loginByEmail(app, email, password, "1", outcome, LoginResponse.class);
        await(() -> outcome.success != null);
        return outcome;
    }

    /**
     * Returns the parsed reply, or null if the call failed, since only value is returned.
     */
    private LoginResponse checkToken(String token) throws InterruptedException {
        final Result<LoginResponse> result = new Result<>();
        api.checkToken(app, token, result, LoginResponse.class);
        await(result::done);
        return result.value;
    }

    @Test
    public void registerStoresTheSessionAndTheTokenIsValid() throws Exception {
        Outcome outcome = register("secret1");

        assertTrue(outcome.message, outcome.success);
        String token = UserSession.getInstance().getAccessToken();
        assertNotNull(token);
        // Registration also fills the application's UserBean, whose id must match the session's.
        assertEquals(app.getUserBean().getUserId(), UserSession.getInstance().getUserId());
        // "1000" is the server's success code for a live token.
        assertEquals("1000", checkToken(token).getCode());
    }

    @Test
    public void loginChecksThePasswordAndLogoutEndsTheToken() throws Exception {
        register("secret2");
        String registered = UserSession.getInstance().getAccessToken();

        // A wrong password fails with the error_0002 text and leaves the token from registration
        // in the session.
        Outcome wrong = login("secret3");
        assertFalse(wrong.success);
        assertEquals(app.getString(R.string.error_0002), wrong.message);
        assertEquals(registered, UserSession.getInstance().getAccessToken());

        Outcome right = login("secret2");
        assertTrue(right.message, right.success);
        String token = UserSession.getInstance().getAccessToken();
        // Each log-in issues a new token, so it differs from the one registration gave.
        assertNotEquals(registered, token);
        assertEquals("1000", checkToken(token).getCode());

        final Result<BaseResponse> out = new Result<>();
        api.logout(app, token, out, BaseResponse.class);
        await(out::done);
        // Once logged out, the same token is answered with code "0004".
        assertEquals("0004", checkToken(token).getCode());
    }

    @Test
    public void savedProfileComesBackAtTheNextLogin() throws Exception {
        register("secret4");
        UserBean bean = app.getUserBean();
        // The application's own UserBean is changed in place, then saved; the last argument is
        // false.
        bean.setNickname("Runner");
        bean.setStatureDouble(180);
        bean.setWeightDouble(72.5);
        final Outcome saved = new Outcome();
        api.saveUserInfo(app, UserSession.getInstance().getAccessToken(), bean, saved,
                LoginResponse.class, false);
        await(() -> saved.success != null);
        assertTrue(saved.message, saved.success);

        // The next log-in reloads the profile into the application's bean and also stores the
        // height, as the int 180, under "height" in GattApp's preferences.
        assertTrue(login("secret4").success);
        assertEquals("Runner", app.getUserBean().getNickname());
        assertEquals(72.5, app.getUserBean().getWeightDouble(), 0.001);
        assertEquals(180, GattApp.getInstance().getPreferences().getInt("height", 0));
    }

    @Test
    public void feedbackFromTheMeTabTellsTheBoundWatch() throws Exception {
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        register("secret18");
        // A watch with an address, a model name and firmware "45.18"; bindReadyOnTheDeviceTab
        // binds it and returns the MainActivity.
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:A2:06", "Lenovo W5 4406", "45.18").install();
        MainActivity main = WatchLink.bindReadyOnTheDeviceTab(w5);

        // Tab 2 is the Me tab; the click starts FeedbackActivity, which is built from the intent
        // Main recorded.
        tab(main, 2).findViewById(R.id.feedback).performClick();
        com.yf.smart.lenovo.ui.activity.FeedbackActivity screen = Robolectric.buildActivity(
                com.yf.smart.lenovo.ui.activity.FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_editText)).setText("The strap is loose");
        screen.findViewById(R.id.btn_submit).performClick();
        await(screen::isFinishing);
        // Reads BackendServer's private feedback list; the last entry is this test's.
        List<java.util.Map<String, String>> sent = ReflectionHelpers.getField(BackendServer.shared(), "feedback");
        java.util.Map<String, String> entry = sent.get(sent.size() - 1);
        assertEquals("The strap is loose", entry.get("description"));
        // The firmware version sent is the bound watch's "45.18", not typed in.
        assertEquals("45.18", entry.get("firmwareVersion"));
    }

    @Test
    public void aGoalSavedFromTheMeTabReachesTheBoundWatch() throws Exception {
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        register("secret20");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:A2:07", "Lenovo W5 4407", "45.18").install();
        MainActivity main = WatchLink.bindReadyOnTheDeviceTab(w5);

        tab(main, 2).findViewById(R.id.set_target).performClick();
        com.yf.smart.lenovo.ui.activity.TargetSetting screen = Robolectric.buildActivity(
                com.yf.smart.lenovo.ui.activity.TargetSetting.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((android.widget.NumberPicker) screen.findViewById(R.id.target_picker)).setValue(11); // 12000 steps
        screen.findViewById(R.id.btn_save_target).performClick();
        await(screen::isFinishing);
        byte[] profile = null;
        // Keeps the last frame written with command 0x03 whose second byte is 4, so the check
        // reads the profile sent after saving.
        for (byte[] frame : w5.writtenWith(0x03)) {
            profile = frame[1] == 4 ? frame : profile;
        }
        // The goal is bytes 5 and 6, low byte first: 12000 = 0x2EE0, so byte 5 is 0xE0 and byte 6
        // is 0x2E.
        assertEquals(12000, (profile[5] & 0xFF) | (profile[6] & 0xFF) << 8);
    }

    @Test
    public void aNewUserInImperialUnitsIsOfferedTheDefaultHeightInFeetAndInches() throws Exception {
        register("secret19");
        // The unit setting is global, so it is set back to 1 in finally for the tests that follow.
        com.yf.smart.lenovo.util.SettingsUtils.setUnitKmMile(0);
        try {
            InfoPerfectActivity info = Robolectric.buildActivity(InfoPerfectActivity.class,
                    new android.content.Intent(app, InfoPerfectActivity.class).putExtra("set_target", true)).setup().get();
            // the 170 cm the page saves when the row is left as it is
            assertEquals("5 ft  7 in", ((TextView) info.findViewById(R.id.text_height)).getText().toString());
        } finally {
            com.yf.smart.lenovo.util.SettingsUtils.setUnitKmMile(1);
        }
    }

    @Test
    public void uploadedActivitiesComeBackAsDailyData() throws Exception {
        register("secret5");
        String token = UserSession.getInstance().getAccessToken();
        // Two hours before now, in seconds, so both records lie in the past.
        long start = System.currentTimeMillis() / 1000 - 7200;
        // The staged label file: one segment of two 19-byte activity records.
        ByteBuffer bb = ByteBuffer.allocate(8 + 38).order(ByteOrder.LITTLE_ENDIAN);
        // Segment header: one segment, followed by 38 bytes, which is two records of 1 + 8 + 4×2 +
        // 2 = 19 bytes.
        bb.putInt(1).putInt(38);
        bb.put((byte) 1).putLong(start).putShort((short) 600).putShort((short) 40)
                .putShort((short) 500).putShort((short) 1000).put((byte) 0).put((byte) 0);
        // The second record starts 1800 s, half an hour, after the first.
        bb.put((byte) 1).putLong(start + 1800).putShort((short) 300).putShort((short) 20)
                .putShort((short) 600).putShort((short) 500).put((byte) 0).put((byte) 0);
        File file = new File(app.getCacheDir(), "labels");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bb.array());
        }

        final Result<BongTodayDataResult> uploaded = new Result<>();
        api.uploadLabelData(app, token, file, uploaded, BongTodayDataResult.class);
        await(uploaded::done);
        assertEquals("1000", uploaded.value.getCode());

        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Result<BongDailyDataResult> daily = new Result<>();
        // The window runs from a day before to a day after the first record in local time. Steps
        // are summed over every day returned, so the check holds even if the records fall on
        // different days near midnight.
        api.downloadDailyData(app, token,
                format.format(new java.util.Date((start - 86400) * 1000)),
                format.format(new java.util.Date((start + 86400) * 1000)), daily, BongDailyDataResult.class);
        await(daily::done);
        assertEquals("1000", daily.value.getCode());
        int steps = 0;
        int labels = 0;
        for (BongDailyData day : daily.value.getResult()) {
            steps += day.getStep();
            labels += day.getLabelDays().size();
        }
        // Worked: 1500 = 1000 + 500, the fourth short of each record.
        assertEquals(1500, steps);
        // One label per uploaded record.
        assertEquals(2, labels);
    }

    @Test
    public void aSwimsPageShowsTheCardsCaloriesAndItsStroke() throws Exception {
        // The password repeats another test's, but the e-mail from setUp is new, so this is a
        // separate account.
        register("secret5");
        // One swim of two hours ago: 1200 s, 260 kcal, 240 s/100 m, 50 laps, breaststroke (2) in a pool the watch
        // counts in feet (top bit of the swim byte): 1143 m.
        ByteBuffer bb = ByteBuffer.allocate(8 + 19).order(ByteOrder.LITTLE_ENDIAN);
        // One segment of one 19-byte record.
        bb.putInt(1).putInt(19).put((byte) 1).putLong(System.currentTimeMillis() / 1000 - 7200).putShort((short) 1200)
                .putShort((short) 260).putShort((short) 240).putShort((short) 50).put((byte) 75).put((byte) 0x82);
        File file = new File(app.getCacheDir(), "labels");
        Files.write(file.toPath(), bb.array());
        final Result<BongTodayDataResult> uploaded = new Result<>();
        api.uploadLabelData(app, UserSession.getInstance().getAccessToken(), file, uploaded, BongTodayDataResult.class);
        await(uploaded::done);
        List<ActivityLabelDate> labels = new ArrayList<>();
        // The upload reply groups labels by day; they are gathered into one list for the adapter.
        for (BongDailyData day : uploaded.value.getResult().getLabels()) {
            labels.addAll(day.getLabelDays());
        }

        // The day's card, tapped, opens the swim page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The card is built by the real adapter, with an activity as host so the click's started
        // activity is recorded on its shadow.
        View card = new ActivityLabelAdapter(host, labels).getView(0, null, new FrameLayout(host));
        // The card shows the calories followed by the item_calories text.
        assertEquals("260" + app.getString(R.string.item_calories),
                ((TextView) card.findViewById(R.id.calorie_value)).getText().toString());
        card.findViewById(R.id.lab_bg_color).performClick();
        SwimmingAvctivity swim = Robolectric.buildActivity(SwimmingAvctivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Lets the page's posted work run before its views are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("260", ((TextView) swim.findViewById(R.id.text_calories)).getText().toString());
        assertEquals(app.getString(R.string.swim_posture_breast_stroke),
                ((TextView) swim.findViewById(R.id.text_posture)).getText().toString());
        com.yf.smart.lenovo.util.SettingsUtils.setUnitKmMile(0);
        try { // in miles as on the card: 0.7 mi
            // Worked: 1143 m / 1609.344 m per mile is 0.71, shown as 0.7; a new page is built from
            // the second click's intent so it reads the imperial setting.
            card.findViewById(R.id.lab_bg_color).performClick();
            assertEquals("0.7", ((TextView) Robolectric.buildActivity(SwimmingAvctivity.class, shadowOf(host)
                    .getNextStartedActivity()).setup().get().findViewById(R.id.text_distance)).getText().toString());
        } finally {
            com.yf.smart.lenovo.util.SettingsUtils.setUnitKmMile(1);
        }
    }

    @Test
    public void aSecondUserDoesNotSeeTheFirstUsersLocations() throws Exception {
        register("secret7");
        LocationDBUtil locations = new LocationDBUtil(app);
        // One location saved while the first user is signed in; it is listed as not yet submitted.
        locations.saveLocation(1, 1500000000L, -74.0, 40.7, 10, 5, 2, false);
        assertEquals(1, locations.getUnsubmitLocations().size());

        // The counter is unchanged, so the prefix alone makes this e-mail differ from the first
        // account's.
        email = "second" + accounts + "@example.com";
        register("secret8");
        // The same LocationDBUtil returns nothing once the second user is signed in, so reads
        // follow the signed-in user.
        assertTrue(locations.getUnsubmitLocations().isEmpty());
    }

    @Test
    public void aRunOnTheWatchIsTrackedByThePhoneWithTheDefaultSetting() throws Exception {
        register("secret10");
        // LocationService as Main starts it, the watch's keep-alive telling of a run (state 3), then a fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6037);
        fix.setLongitude(-58.3816);
        fix.setAccuracy(5);
        fix.setSpeed(3);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(new Location(fix)); // the first fix chooses the provider
        shadowOf(getMainLooper()).idle();
        // Sent through IntentBroadcaster under the name "battery", as the app receives the watch's
        // keep-alive.
        IntentBroadcaster.getInstance().send("battery", new byte[]{20, 3});
        shadowOf(getMainLooper()).idle();
        // The same fix, one second later, is recorded; only one row exists, so the fix before the
        // run state was not stored.
        fix.setTime(fix.getTime() + 1000);
        shadowOf(gps).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        List<LocationModel> tracked = new LocationDBUtil(app).getUnsubmitLocations();
        assertEquals(1, tracked.size());
        // as the server reads a locus: second, latitude and longitude x 10^7, altitude, speed and displacement x 10^4
        ByteBuffer block = ByteBuffer.wrap(tracked.get(0).getBlock()).order(ByteOrder.LITTLE_ENDIAN);
        block.getInt();
        // Worked: -34.6037 × 10^7 = -346037000; the longitude check follows the same rule.
        assertEquals(-346037000, block.getInt());
        assertEquals(-583816000, block.getInt());
        block.getInt();
        // Worked: a speed of 3 × 10^4 = 30000, then 50000 = 5 × 10^4.
        assertEquals(30000, block.getInt());
        assertEquals(50000, block.getInt());
        // Stops the service so it no longer receives fixes in later tests.
        service.destroy();
    }

    @Test
    public void aFirstFixThatComesOnlyAtTheTenthSecondIsKept() throws Exception {
        // Clears the LocationTypeManager singleton so a location kept by an earlier test cannot
        // satisfy these checks.
        ReflectionHelpers.setStaticField(LocationTypeManager.class, "instance", null);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9)); // nine seconds without a fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6037);
        fix.setLongitude(-58.3816);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        // The late fix was kept: the manager reports type 1 and the fix's latitude.
        assertEquals(1, LocationTypeManager.getInstance().getLocationType());
        assertEquals(-34.6037, LocationTypeManager.getInstance().getLocation().getLatitude(), 1e-6);
        service.destroy();
    }

    @Test
    public void feedbackIsAccepted() throws Exception {
        register("secret6");
        final Result<BaseResponse> result = new Result<>();
        List<String> pictures = new ArrayList<>();
        // Feedback with no pictures and a null argument after them; the server answers "1000".
        api.submitFeedback(app, UserSession.getInstance().getUserId(), "C0:11:22:33:44:55",
                "W5.01.12", "W5", 1, "The strap is loose", "", pictures, null, result, BaseResponse.class);
        await(result::done);
        assertEquals("1000", result.value.getCode());
    }

    @Test
    public void epoCheckNamesTheServedFilesWithTheirMd5() throws Exception {
        new File(files, "epo").mkdirs();
        // A short file placed in the served epo folder.
        Files.write(new File(files, "epo/EPO_GR_3_1.DAT").toPath(), new byte[]{0x45, 0x50, 0x4F, 1, 2, 3});
        final Result<EPOUpdateInfoResult> info = new Result<>();
        api.checkEpoUpdate(app, 0, info, EPOUpdateInfoResult.class);
        await(info::done);

        assertTrue(info.value.isValid());
        // The URL names the served file's path, and the reported MD5 equals Md5Util's for the same
        // file.
        assertTrue(info.value.getEpoFileUrls().get(0).endsWith("/epo/EPO_GR_3_1.DAT"));
        assertEquals(Md5Util.getFileMd5(new File(files, "epo/EPO_GR_3_1.DAT")), info.value.getEpoFileMd5s().get(0));
    }

    /** A tab's view in Main, as a tap on its indicator shows it. */
    private static View tab(MainActivity main, int index) {
        ((BottomTabLayout) main.findViewById(R.id.tab_bottom)).getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        // Idling lets the tab's fragment attach, so getView returns its view; the fragment is
        // found by MainActivity.tabTags[index].
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabTags[index]).getView();
    }

    @Test
    public void aFriendFoundBySearchAcceptsTheRequestAndIsListed() throws Exception {
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        // Alice is the e-mail setUp made; Bob later gets a new one from the counter.
        String alice = email;
        register("secret9");
        String aliceId = UserSession.getInstance().getUserId();
        String bob = email = "bob" + accounts + "@example.com";
        register("secret9");

        // Bob searches Alice by her e-mail in the ranking tab's friend page, selects her and taps Add friend.
        MainActivity bobMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 holds the friend search; an IME search action starts the search.
        EditText search = (EditText) tab(bobMain, 1).findViewById(R.id.friend_search);
        search.setText(alice);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) bobMain.findViewById(R.id.search_list);
        // The result list gets an adapter only once the answer arrives.
        await(() -> found.getAdapter() != null);
        assertEquals(1, found.getCount());
        // The right-hand image opens the profile dialog, whose button sends the friend request and
        // closes the dialog.
        found.getAdapter().getView(0, null, found).findViewById(R.id.imageview_right).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog profile = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.user_friend_button).performClick();
        await(() -> !profile.isShowing());

        // Alice opens her messages from the personal tab and accepts.
        email = alice;
        // Logging in switches the session to Alice before her messages are opened.
        assertTrue(login("secret9").success);
        ListView list = openMessages();
        list.getAdapter().getView(0, null, list).findViewById(R.id.mni_btn_agree).performClick();
        // Accepting removes the request, so the list empties.
        await(() -> list.getAdapter().getCount() == 0);

        // Bob pulls his friend list down: Alice is in it.
        email = bob;
        assertTrue(login("secret9").success);
        // Bob's friend list is the pull_list beside the search box, from the screen built while
        // Bob was signed in; Bob is signed in again first.
        PullToRefreshListView friends = (PullToRefreshListView) ((View) search.getParent()).findViewById(R.id.pull_list);
        pull(friends);
        await(() -> friends.getRefreshableView().getAdapter().getCount() == 1);
        assertEquals(aliceId, ((FriendInfomode) friends.getRefreshableView().getAdapter().getItem(0)).getUserId());

        // A tap on her row opens her data, where she is deleted; back on the list, she is gone.
        ListView rows = friends.getRefreshableView();
        // A tap on the row opens her data dialog, whose button offers delete_friend for a friend.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(getMainLooper()).idle();
        Dialog herData = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_friend),
                ((TextView) herData.findViewById(R.id.user_friend_button)).getText().toString());
        herData.findViewById(R.id.user_friend_button).performClick();
        await(() -> !herData.isShowing());
        // The row is gone right after the dialog closes, without a further refresh.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aFriendDeletedFromTheRankingIsOfferedAsNewAgain() throws Exception {
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        register("secret9");
        String carolId = UserSession.getInstance().getUserId(), carolToken = UserSession.getInstance().getAccessToken();
        email = "dave" + accounts + "@example.com";
        register("secret9");
        Result<BaseResponse> asked = new Result<>(), accepted = new Result<>();
        // Dave's request goes through the API; Carol accepts with the token saved before Dave
        // registered, which stays valid.
        api.addFriend(app, UserSession.getInstance().getAccessToken(), carolId, asked, BaseResponse.class);
        await(asked::done);
        api.agreeFriendRequest(app, carolToken, UserSession.getInstance().getUserId(), accepted, BaseResponse.class);
        await(accepted::done);

        // Dave pulls his friend page, then the ranking: Carol's row is a friend's.
        View pager = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        // Two lists share the id pull_list: the friend list is found through the search box's
        // parent, and the pager-wide lookup returns the one the test uses as the ranking.
        PullToRefreshListView friends = (PullToRefreshListView) ((View) pager.findViewById(R.id.friend_search).getParent()).findViewById(R.id.pull_list);
        PullToRefreshListView ranking = (PullToRefreshListView) pager.findViewById(R.id.pull_list);
        ListView rows = ranking.getRefreshableView();
        // Carol's row index in the ranking, or -1; re-evaluated on each use because a refresh can
        // reorder the rows.
        java.util.function.IntSupplier carol = () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++)
                if (carolId.equals(((RankingUser) rows.getAdapter().getItem(i)).getUserId())) return i;
            return -1;
        };
        await(() -> carol.getAsInt() >= 0);
        // The friend list is pulled before the ranking, and the test then waits until Carol's
        // ranking row is flagged as a friend.
        pull(friends);
        await(() -> friends.getRefreshableView().getAdapter().getCount() == 1);
        pull(ranking);
        await(() -> ((RankingUser) rows.getAdapter().getItem(carol.getAsInt())).isMyfriend());

        // He deletes her from her data; opened again, her data offers Add friend.
        rows.performItemClick(rows.getAdapter().getView(carol.getAsInt(), null, rows), carol.getAsInt(), 0);
        shadowOf(getMainLooper()).idle();
        Dialog herData = ShadowDialog.getLatestDialog();
        herData.findViewById(R.id.user_friend_button).performClick();
        // Waits both for the dialog to close and for Carol's ranking row to drop the friend flag.
        await(() -> !herData.isShowing() && !((RankingUser) rows.getAdapter().getItem(carol.getAsInt())).isMyfriend());
        rows.performItemClick(rows.getAdapter().getView(carol.getAsInt(), null, rows), carol.getAsInt(), 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.add_friend),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user_friend_button)).getText().toString());
    }

    @Test
    public void twoFriendRequestsAcceptedOneAfterTheOtherBothLeaveTheList() throws Exception {
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        String erin = email;
        register("secret9");
        String erinId = UserSession.getInstance().getUserId();
        // Frank and Grace each ask Erin to be friends.
        for (String asker : new String[]{"frank", "grace"}) {
            email = asker + accounts + "@example.com";
            register("secret9");
            Result<BaseResponse> asked = new Result<>();
            api.addFriend(app, UserSession.getInstance().getAccessToken(), erinId, asked, BaseResponse.class);
            await(asked::done);
        }

        // Erin opens her messages and accepts both requests before the first answer comes.
        email = erin;
        assertTrue(login("secret9").success);
        ListView list = openMessages();
        assertEquals(2, list.getAdapter().getCount());
        // Both agree buttons are tapped with no idling between, so the second answer is requested
        // before the first returns; both rows must still leave.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mni_btn_agree).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.mni_btn_agree).performClick();
        await(() -> list.getAdapter().getCount() == 0);
    }

    /** The signed-in user opens the messages from the Me tab: their list. */
    private static ListView openMessages() throws InterruptedException {
        // Opens Main's Me tab and waits for at_view_point to become visible. It then taps
        // at_btn_right and builds MessageNotification from the intent Main started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = tab(main, 2);
        await(() -> me.findViewById(R.id.at_view_point).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.at_btn_right).performClick();
        MessageNotification messages = Robolectric.buildActivity(MessageNotification.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return (ListView) messages.findViewById(R.id.msg_list);
    }

    @Test
    public void theMeTabOfASessionEndedOnTheServerGoesBackToTheStart() throws Exception {
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        register("secret22");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The session ends on the server, then the user opens the me tab.
        Result<BaseResponse> out = new Result<>();
        // The server ends the session while the app still holds the token; opening the Me tab
        // afterwards finishes Main and starts LenovoRegisterStart.
        api.logout(app, UserSession.getInstance().getAccessToken(), out, BaseResponse.class);
        await(out::done);
        tab(main, 2);
        await(main::isFinishing);
        assertEquals(LenovoRegisterStart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void pull(PullToRefreshListView list) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 0, then a move and an up at y 400, a drag of 400 pixels downward, which
            // makes the list refresh.
            list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 400, 0));
        }
    }
}
