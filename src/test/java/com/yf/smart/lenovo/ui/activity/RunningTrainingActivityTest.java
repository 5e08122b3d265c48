/*
 * Drives the run training screen against data uploaded to the server: a test registers an account,
 * packs GPS fixes and/or heart-rate blocks into one label's file, and uploads it with the
 * session's access token. It then opens the screen for that label and polls the main looper until
 * the loaded values appear. Upload callbacks write to the shared answers list, and awaitAnswer
 * waits on it, so each upload has been answered before the screen is built. The tests cover
 * heart-rate maximum and average, average pace and its chart, per-lap paces for runs and rides,
 * heart-rate zone durations under a shifted default time zone, and a heart-rate file fetched by
 * URL.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.yf.lib.sport.codec.FrequencyBlockConverter;
import com.yf.lib.sport.codec.GpsBlockConverter;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.parse.sportdata.SportDataPacker;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.BongTodayDataResult;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static com.yf.host.WatchLink.registerAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The run screen loads its track, heart rate and pace from the server with the session's token. */
@RunWith(RobolectricTestRunner.class)
public class RunningTrainingActivityTest {

    /**
     * Filled by the upload callbacks. JUnit makes a new instance for each test method, so the list
     * starts empty in every test; awaitAnswer expects exactly one entry, which allows one upload
     * per test.
     */
    final List<Object> answers = new ArrayList<>();

    @Test
    public void theRunsTrackComesWithTheSessionsToken() throws Exception {
        // Registering and setting the birth year first puts the access token and the user's age in
        // place before anything is uploaded.
        LenovoApplication app = registerBornIn1990("track");

        List<GpsItemEntity> fixes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GpsItemEntity fix = new GpsItemEntity();
            fix.setTimestampInSecond(1500000000L + 5 * i);
            fix.setLatitudeInDegree(40.70 + 0.001 * i);
            fix.setLongitudeInDegree(-74.0);
            fix.setSpeedInMeterPerSecond(i == 0 ? 0 : 3.3333f); // standing at the start, then 5'0" a km
            fixes.add(fix);
        }
        FrequencyEntity heart = new FrequencyEntity();
        heart.setTimestampInSecond(1500000000L);
        heart.setIntervalInSecond(1);
        heart.setRates(new byte[]{80, 82, 85});
        // Both payloads are concatenated into one label's data: type code 200 carries the GPS
        // blocks and 107 the heart-rate bytes.
        upload(app, 7, concat(
                SportDataPacker.packPayload(200, SportDataPacker.packBlocks(GpsBlockConverter.toBlocks(fixes))),
                SportDataPacker.packPayload(107, FrequencyBlockConverter.toBytes(Arrays.asList(heart)))));

        Intent intent = new Intent(app, RunningTrainingActivity.class).putExtra("labelId", 7).putExtra("mode", 4)
                .putExtra("vDuration", 600).putExtra("vStartTime", "2017-07-14 10:40:00");
        RunningTrainingActivity run = Robolectric.buildActivity(RunningTrainingActivity.class, intent).setup().get();
        TextView maxRate = run.findViewById(R.id.tv_rate_max);
        // The values arrive after setup. The loop idles the main looper and sleeps 10 ms, up to
        // 300 times (about 3 s), until the maximum shows 85, the largest of 80, 82 and 85.
        for (int i = 0; i < 300 && !"85".contentEquals(maxRate.getText()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("85", maxRate.getText().toString());
        assertTrue(((TextView) run.findViewById(R.id.tv_altitude)).getText().toString().startsWith("+"));
        // 3.3333 m/s is 1000 / 3.3333 ≈ 300 s per km, shown as 5'0"; the chart's top value checked
        // next is the same 300.
        assertEquals("5'0\"", ((TextView) run.findViewById(R.id.tv_pace_avg)).getText().toString());
        // the stop at the start is left out of the pace chart too
        assertEquals(300, ((LineChart) run.findViewById(R.id.chart_speed)).getData().getYMax(YAxis.AxisDependency.LEFT), 1);
    }

    @Test
    public void eachLapShowsItsOwnPaceAndTheClosingLapTheRest() throws Exception {
        registerAccount("laps");
        // A 2.5 km run of 800 s: a fix every 150 s and about 506 m, so the laps close at 300 s and 600 s.
        ViewGroup laps = lapsOf(8, 6, 150, 0.00455, new Intent().putExtra("vDuration", 800).putExtra("distance", 2500));
        // Each lap row is read as its distance text and time text joined by a space.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < laps.getChildCount(); i++) {
            shown.add(((TextView) laps.getChildAt(i).findViewById(R.id.distance_value)).getText() + " "
                    + ((TextView) laps.getChildAt(i).findViewById(R.id.time)).getText());
        }
        // The last lap covers the remaining 2500 - 2000 = 500 m in 800 - 600 = 200 s, which is 400
        // s per km, shown as 6'40"; the two full laps take 300 s each, shown as 5'0".
        assertEquals(Arrays.asList("1.00km 5'0\"", "2.00km 5'0\"", "2.50km 6'40\""), shown);
    }

    @Test
    public void aRidesFortyMinuteLapOfFiveKmShowsItsPace() throws Exception {
        registerAccount("ride");
        // Fixes 1200 s and about 2502 m apart: the 5 km lap closes at 2400 s.
        ViewGroup laps = lapsOf(21, 3, 1200, 0.0225,
                new Intent().putExtra("isRide", true).putExtra("vDuration", 2400).putExtra("distance", 5000));
        // 5 km in 2400 s is 480 s per km, shown as 8'0"; with isRide set, the first lap is the 5
        // km one.
        assertEquals("8'0\"", ((TextView) laps.getChildAt(0).findViewById(R.id.time)).getText().toString());
    }

    /** Uploads fixes this far apart as the label's track, opens its training page and waits for its laps. */
    private ViewGroup lapsOf(int labelId, int fixCount, int secondsApart, double degreesApart, Intent extras)
            throws Exception {
        LenovoApplication app = (LenovoApplication) RuntimeEnvironment.getApplication();
        List<GpsItemEntity> fixes = new ArrayList<>();
        for (int i = 0; i < fixCount; i++) {
            GpsItemEntity fix = new GpsItemEntity();
            fix.setTimestampInSecond(1500000000L + secondsApart * i);
            // Fixes move only in latitude, and one degree of latitude is about 111 km, so 0.00455
            // degree comes to about 506 m and 0.0225 degree to about 2502 m.
            fix.setLatitudeInDegree(40.70 + degreesApart * i);
            fix.setLongitudeInDegree(-74.0);
            fixes.add(fix);
        }
        upload(app, labelId, SportDataPacker.packPayload(200, SportDataPacker.packBlocks(GpsBlockConverter.toBlocks(fixes))));

        // The caller's extras go in first; labelId, mode and start time are then put over them, so
        // those three always take the values set here.
        Intent intent = new Intent(app, RunningTrainingActivity.class).putExtras(extras).putExtra("labelId", labelId)
                .putExtra("mode", 4).putExtra("vStartTime", "2017-07-14 10:40:00");
        RunningTrainingActivity run = Robolectric.buildActivity(RunningTrainingActivity.class, intent).setup().get();
        ViewGroup laps = run.findViewById(R.id.rl_lap_progress);
        // Returns once the lap container has any child, or after about 3 s with none.
        for (int i = 0; i < 300 && laps.getChildCount() == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return laps;
    }

    @Test
    public void heartRateZoneTimesAreDurationsInAnyTimeZone() throws Exception {
        LenovoApplication app = registerBornIn1990("zones");
        FrequencyEntity heart = new FrequencyEntity();
        heart.setTimestampInSecond(1500000000L);
        heart.setIntervalInSecond(1);
        heart.setRates(new byte[]{80, 82, 85});
        upload(app, 9, SportDataPacker.packPayload(107, FrequencyBlockConverter.toBytes(Arrays.asList(heart))));

        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is offset from UTC by a fraction of an hour, so a duration formatted as a
        // clock time would come out shifted; the finally block restores the default zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Intent intent = new Intent(app, RunningTrainingActivity.class).putExtra("labelId", 9).putExtra("mode", 4)
                    .putExtra("vDuration", 3900).putExtra("vStartTime", "2017-07-14 10:40:00");
            RunningTrainingActivity run = Robolectric.buildActivity(RunningTrainingActivity.class, intent).setup().get();
            TextView warmUp = run.findViewById(R.id.tv_warm_time);
            // Polls while the warm-up time still reads "0", its text before the data arrives.
            for (int i = 0; i < 300 && "0".contentEquals(warmUp.getText()); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            // All 3900 s lie below 60 % of the maximum heart rate: 65 minutes, past the hour.
            assertEquals("65:00", warmUp.getText().toString());
            assertEquals("00:00", ((TextView) run.findViewById(R.id.tv_anaerobic_time)).getText().toString());
            // Rows stand in the order of their bounds: 80-90 % (fat) above 70-80 % (cardiopulmonary).
            ViewGroup zones = run.findViewById(R.id.rl_interval);
            assertTrue(zones.indexOfChild((ViewGroup) run.findViewById(R.id.tv_fat_time).getParent())
                    < zones.indexOfChild((ViewGroup) run.findViewById(R.id.tv_cardiopulmonary_time).getParent()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aHeartRateFileEndingInABlockWithoutRatesShowsItsRates() throws Exception {
        LenovoApplication app = registerBornIn1990("hrfile");
        // The run's heart-rate file as the watch sends it (0xEB 0x80, the block's seconds, then a rate a second);
        // its last block opens and ends before any rate.
        byte[] rates = {(byte) 0xEB, (byte) 0x80, 0, 0, 0, 0, 80, 82, 85, (byte) 0xEB, (byte) 0x80, 3, 0, 0, 0};
        // The heart-rate bytes are packed as label 11's data in the same way as sport uploads, but
        // sent through uploadHeartRateData.
        File file = File.createTempFile("heart", ".dat");
        Files.write(file.toPath(), SportDataPacker.packLabels(Arrays.asList(new SportDataPacker.PackItem(
                new SportDataPacker.LabelInfo(11, 1), rates))));
        ServerApi.getInstance().uploadHeartRateData(app, UserSession.getInstance().getAccessToken(), file,
                new Callback<BongTodayDataResult>() {
                    public void onResult(BongTodayDataResult result) { answers.add(result); }
                    public void onFailure(String errorMessage) { answers.add(errorMessage); }
                }, BongTodayDataResult.class);
        // Waits for the upload's answer, so the upload has finished before the screen fetches the
        // URL.
        awaitAnswer();

        // no sport data for the label: the page reads the heart-rate file
        Intent intent = new Intent(app, RunningTrainingActivity.class).putExtra("labelId", 11).putExtra("mode", 4)
                .putExtra("vDuration", 600).putExtra("vStartTime", "2017-07-14 10:40:00")
                .putExtra("heartRateUrl", System.getProperty("app.server") + "/uploads/heart_rates_11");
        RunningTrainingActivity run = Robolectric.buildActivity(RunningTrainingActivity.class, intent).setup().get();
        TextView maxRate = run.findViewById(R.id.tv_rate_max);
        for (int i = 0; i < 300 && !"85".contentEquals(maxRate.getText()); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("85", maxRate.getText().toString());
        // (80 + 82 + 85) / 3 = 82.33, shown as 82; one extra zero rate from the empty last block
        // would pull it down to 247 / 4 = 61.75.
        assertEquals("82", ((TextView) run.findViewById(R.id.tv_rate_avg)).getText().toString());
    }

    /** A new account whose user was born in 1990 (the heart-rate zones follow the age). */
    private static LenovoApplication registerBornIn1990(String name) throws java.io.IOException {
        registerAccount(name);
        LenovoApplication app = (LenovoApplication) RuntimeEnvironment.getApplication();
        // The application's user bean is read after registration, given the birth year "1990" and
        // set back on the application.
        UserBean user = app.getUserBean();
        user.setBirthday("1990");
        app.setUserBean(user);
        return app;
    }

    /** Uploads one label's sport data as the app does after a sync. */
    private void upload(LenovoApplication app, int labelId, byte[] payload) throws Exception {
        // Writes the payload to a temporary file as the only item of a label file under labelId.
        File file = File.createTempFile("sport", ".dat");
        Files.write(file.toPath(), SportDataPacker.packLabels(Arrays.asList(new SportDataPacker.PackItem(
                new SportDataPacker.LabelInfo(labelId, 1), payload))));
        // The callback stores either the result or the error message in answers, so a failed
        // upload also ends the wait and is then counted.
        ServerApi.getInstance().uploadSportData(app, UserSession.getInstance().getAccessToken(), file,
                new Callback<BongTodayDataResult>() {
                    public void onResult(BongTodayDataResult result) { answers.add(result); }
                    public void onFailure(String errorMessage) { answers.add(errorMessage); }
                }, BongTodayDataResult.class);
        awaitAnswer();
    }

    private void awaitAnswer() throws InterruptedException {
        // Idles the main looper, so callbacks posted to the main thread can run, and sleeps 10 ms,
        // up to 500 rounds (about 5 s).
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout leaves answers empty and fails here; two answers fail here too.
        assertEquals(1, answers.size());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf returns a padded with zeros to the combined length, and the tail is then
        // overwritten with b; for 3 and 2 bytes the result holds 5, with b starting at index 3.
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
