/*
 * Walks one new address through three screens against the shared BackendServer: registering on
 * LenovoRegisterStart, logging in on a second instance, then asking ForgetPasswordActivity for a
 * reset. The login has to follow the registration, since it uses the same address and password.
 * Each step waits on a screen finishing or on a toast rather than on a fixed delay.
 */
package com.yf.smart.lenovo.ui.activity;

import com.yf.host.WatchLink;
import com.yf.host.server.BackendServer;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.view.EditViewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login/register screen: an account registered on its register panel logs in on its login panel and can reset its password. */
@RunWith(RobolectricTestRunner.class)
public class LenovoRegisterStartTest {

    /**
     * Text goes into the EditText inside each EditViewView, which is the field the screen reads.
     */
    private static void type(LenovoRegisterStart screen, int field, String text) {
        ((EditViewView) screen.findViewById(field)).getEditView().setText(text);
    }

    @Test
    public void anAddressWithAPlusRegistersLogsInAndCanResetItsPassword() throws Exception {
        // The server is started first, so it is already running when ServerApi is made again.
        BackendServer.shared();
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        // The nanoTime suffix makes each run's address new, so registration meets no existing
        // account, and the plus sign stays in the local part.
        String email = "runner+w5." + System.nanoTime() + "@example.com";
        LenovoRegisterStart register = Robolectric.buildActivity(LenovoRegisterStart.class).setup().get();
        // The screen opens on its login panel, and this tap switches it to the register panel.
        register.findViewById(R.id.text_top_register).performClick();
        type(register, R.id.edit_register_email, email);
        type(register, R.id.edit_register_password, "secret1");
        type(register, R.id.edit_register_password_again, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        WatchLink.await(register::isFinishing);

        LenovoRegisterStart login = Robolectric.buildActivity(LenovoRegisterStart.class).setup().get();
        type(login, R.id.edit_login_email, email);
        type(login, R.id.edit_login_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        WatchLink.await(login::isFinishing);
        // A successful login starts MainActivity as well as finishing the screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditViewView) forgot.findViewById(R.id.editEmail)).getEditView().setText(email);
        forgot.findViewById(R.id.btn_ok).performClick();
        // The reset counts as done when the check_the_email string is toasted.
        WatchLink.await(() -> forgot.getString(R.string.check_the_email).equals(ShadowToast.getTextOfLatestToast()));
    }
}
