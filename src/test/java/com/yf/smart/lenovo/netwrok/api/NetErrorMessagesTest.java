/*
 * getErrorMessage turns a failed server call into one user-facing string. A 422 reply shows the
 * server's own "error" text, while a 500 reply with the same JSON shape, and a 404 HTML page, both
 * get server_exception. A timeout gets server_timeout. With no active network the result is
 * net_unuse whatever the error was.
 */
package com.yf.smart.lenovo.netwrok.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.yf.smart.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Server call failures are shown to the user as one message each. */
@RunWith(RobolectricTestRunner.class)
public class NetErrorMessagesTest {

    /**
     * A ServerError carrying a status and a UTF-8 body, with notModified false, a network time of
     * 0 and no headers.
     */
    private static ServerError serverError(int status, String body) {
        return new ServerError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                false, 0, Collections.emptyList()));
    }

    @Test
    public void showsTheServersOwnErrorTextOrAGenericOne() {
        Context context = RuntimeEnvironment.getApplication();
        // At status 422 the body's error text is shown word for word.
        assertEquals("Email already registered",
                NetErrorMessages.getErrorMessage(serverError(422, "{\"error\":\"Email already registered\"}"), context));
        // The same JSON shape at 500 is not shown; the generic server_exception text is used
        // instead.
        assertEquals(context.getString(R.string.server_exception),
                NetErrorMessages.getErrorMessage(serverError(500, "{\"error\":\"stack trace\"}"), context));
        assertEquals(context.getString(R.string.server_timeout),
                NetErrorMessages.getErrorMessage(new TimeoutError(), context));
    }

    @Test
    public void aNotFoundPageWithoutAnErrorTextGetsTheGenericOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.server_exception),
                NetErrorMessages.getErrorMessage(serverError(404, "<html>Not Found</html>"), context));
    }

    @Test
    public void offlineWinsOverEveryOtherCause() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes Robolectric's ConnectivityManager report no
        // connection, and that check comes before the error type, so even a timeout yields
        // net_unuse.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.net_unuse),
                NetErrorMessages.getErrorMessage(new TimeoutError(), context));
    }
}
