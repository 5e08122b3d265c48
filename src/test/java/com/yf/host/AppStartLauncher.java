package com.yf.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.yf.host.server.BackendServer;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.view.EditViewView;
import com.yf.smart.lenovo.util.CipherUtil;
import com.yf.smart.lenovo.util.Md5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric, run by the README's start command
 * (mvn -B clean test -Dtest=AppStartLauncher -Dsurefire.failIfNoSpecifiedTests=false; its name keeps it
 * out of the normal test run). Robolectric boots the Application from the manifest; this starts
 * the backend stand-in on 127.0.0.1 (files from -Dserver.files) and points the app at
 * it (system property app.server, read by ServerApi), puts the watch stand-in in range,
 * starts the manifest's launcher activity, idles the main looper (running the services the app
 * starts), follows the activities it hands on to, and for each screen prints its texts and saves a
 * screenshot to target/ (the build dir). Then it acts as the user: a registered account with a
 * profile on the server, log-in on the login panel, Main's device tab, and a tap on the watch in
 * the scan list; on this first connection Main turns to the Goal tab and syncs today, and the user
 * goes back to the device tab, which shows the watch ready.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartLauncher {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /** Before the Application starts: its start already calls the server (firmware lookup). */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.shared();
    }

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.shared();
        System.out.println("Backend stand-in at " + server.getBaseUrl() + ", files from " + server.getFilesDir());
        WatchStandIn watch = new WatchStandIn("C0:11:22:33:44:55", "Lenovo W5 4455", "45.18").install();
        // The user's account and profile, as an earlier session of that user left them on the server.
        String email = "user@example.com", password = "secret1", key = "1234567890123456";
        String token = JsonParser.parseString(post("/band/sso/register.do", "{\"email\":\"" + email + "\",\"pwd\":\""
                + CipherUtil.xorCipher(CipherUtil.encrypt(Md5Util.md5(password), key), key) + "\",\"appKey\":\""
                + key + "\",\"userType\":\"1\",\"clientType\":\"1\"}", null))
                .getAsJsonObject().getAsJsonObject("result").get("accessToken").getAsString();
        post("/band/sso/user/bytoken/save.do", "{\"nickname\":\"User\",\"sex\":\"0\",\"stature\":\"175\","
                + "\"weight\":\"70\",\"birthday\":\"1990\",\"targetSteps\":\"8000\"}", token);

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("The manifest names no launcher activity");
        }
        int screen = 0;
        Activity activity = null;
        for (; intent != null && screen < 4; intent = shadowOf(activity).getNextStartedActivity()) {
            activity = open(intent, ++screen);
        }
        // The login panel: the user types e-mail and password and taps Login; Main follows.
        ((EditViewView) activity.findViewById(R.id.edit_login_email)).getEditView().setText(email);
        ((EditViewView) activity.findViewById(R.id.edit_login_password)).getEditView().setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        settle();
        Activity main = open(shadowOf(activity).getNextStartedActivity(), ++screen);
        // The device tab (4th): the watch advertises, the user taps it in the list, the tab shows it ready.
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        watch.advertise(-60);
        settle();
        show(main, ++screen);
        ListView list = (ListView) main.findViewById(R.id.device_tab_watches);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The first connection turns Main to the Goal tab and syncs today 5 s later; the user goes back to the device tab.
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        for (long end = System.currentTimeMillis() + 30000; !tabs.getChildTabViewAt(0).isSelected()
                && System.currentTimeMillis() < end; Thread.sleep(2)) {
            idle(Duration.ofMillis(50));
        }
        settle();
        show(main, ++screen);
        tabs.getChildTabViewAt(3).performClick();
        idle(Duration.ZERO);
        TextView info = (TextView) main.findViewById(R.id.device_tab_info);
        for (long end = System.currentTimeMillis() + 30000; !info.getText().toString().startsWith("Battery")
                && System.currentTimeMillis() < end; Thread.sleep(2)) {
            idle(Duration.ofMillis(50));
        }
        show(main, ++screen);
    }

    private static Activity open(Intent intent, int screen) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        show(activity, screen);
        return activity;
    }

    /** Runs what is due on the main looper while network answers come in, then 5 s of its time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(Duration.ZERO);
            Thread.sleep(20);
        }
        idle(Duration.ofSeconds(5));
    }

    /** Moves the main looper on, and as Android does, runs each service the app has started and lists it as running. */
    private static void idle(Duration time) {
        shadowOf(getMainLooper()).idleFor(time);
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                    WatchLink.listRunning(services.keySet().toArray(new String[0]));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** A JSON request to the backend stand-in, with the account's token when there is one. */
    private static String post(String path, String json, String token) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.shared().getBaseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            http.setRequestProperty("accessToken", token);
        }
        http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        printTexts(decor);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("buildDir", "target"), "app-start-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
