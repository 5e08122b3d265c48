/*
 * Starts the splash screen under two session states and checks which activity it starts next. With
 * the session only initialised and no token, it starts the login and register screen and finishes
 * itself. With a registered account whose profile is filled in but has no goal, and whose token is
 * replaced by one the server does not know, it starts the same login and register screen.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.os.Looper;

import com.yf.host.WatchLink;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes a phone with no signed-in user to the login and register screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void withoutATokenTheSplashOpensLogin() {
        UserSession.init(RuntimeEnvironment.getApplication());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Draining the main looper lets any start posted during setup happen before the next
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LenovoRegisterStart.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsOpensLoginEvenBeforeTheGoalIsSet() throws Exception {
        WatchLink.registerAccount("expired");
        LenovoApplication app = (LenovoApplication) RuntimeEnvironment.getApplication();
        UserBean user = app.getUserBean(); // profile saved, left at the goal screen (no goal yet)
        user.setNickname("Runner");
        user.setStatureDouble(170);
        user.setWeightDouble(60);
        user.setBirthday("1980");
        app.setUserBean(user);
        // Overwriting the token after registration leaves the session with a value the server did
        // not issue.
        UserSession.getInstance().setAccessToken("expired");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Polls until an activity start has been recorded, rather than reading the next started
        // activity right after setup.
        WatchLink.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // the goal screen could only save with that token: the user logs in again
        assertEquals(LenovoRegisterStart.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
