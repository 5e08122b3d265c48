/*
 * Sets the access token and email through the shared instance and reads them back through separate
 * getInstance calls.
 */
package com.yf.smart.lenovo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void keepsTheLoggedInUserAcrossInstances() {
        // init with the application comes first, and getInstance is used only after it.
        UserSession.init(RuntimeEnvironment.getApplication());
        UserSession.getInstance().setAccessToken("token-1");
        UserSession.getInstance().setEmail("a@b.c");
        assertEquals("token-1", UserSession.getInstance().getAccessToken());
        assertEquals("a@b.c", UserSession.getInstance().getEmail());
    }
}
