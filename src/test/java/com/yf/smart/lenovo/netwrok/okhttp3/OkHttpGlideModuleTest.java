/*
 * Checks that Glide, set up for the Robolectric application, loads GlideUrl models through
 * OkHttpUrlLoader, using a local HttpServer as the remote end. Each test starts its own server on
 * a free port, so every request stays on the machine. The load helper takes the first loader the
 * registry lists for the URL and runs its fetcher. It then blocks on a latch until either callback
 * has filled a Result.
 */
package com.yf.smart.lenovo.netwrok.okhttp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Image loading: the manifest's module puts its OkHttp loader in Glide's registry for GlideUrl models. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpGlideModuleTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/head.png", exchange -> {
            // Echoing the Token request header into the body lets a test prove the GlideUrl's
            // headers were sent.
            byte[] body = ("image for " + exchange.getRequestHeaders().getFirst("Token")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The port is read back after start, because the one asked for was 0.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private Result load(String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Glide glide = Glide.get(context);
        GlideUrl url = new GlideUrl(base + path, new LazyHeaders.Builder().addHeader("Token", "t-1").build());
        // The double cast is needed because the registry's list has a wildcard data type; index 0
        // means the OkHttp loader must come before any other loader for GlideUrl.
        ModelLoader<GlideUrl, InputStream> loader = (ModelLoader<GlideUrl, InputStream>) (ModelLoader<?, ?>) glide.getRegistry().getModelLoaders(url).get(0);
        assertTrue(loader instanceof OkHttpUrlLoader);

        final Result result = new Result();
        // The count is one because exactly one of the two callbacks is expected to run, possibly
        // on another thread.
        final CountDownLatch done = new CountDownLatch(1);
        DataFetcher<InputStream> fetcher = loader.buildLoadData(url, 100, 100, new Options()).fetcher;
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[256];
                    // The loop ends when read returns -1 at end of stream, because a read into a
                    // non-empty buffer otherwise returns at least one byte.
                    for (int n; (n = data.read(buf)) > 0; ) out.write(buf, 0, n);
                    result.body = out.toByteArray();
                } catch (Exception e) {
                    result.error = e;
                }
                done.countDown();
            }

            @Override
            public void onLoadFailed(Exception e) {
                result.error = e;
                done.countDown();
            }
        });
        // If no callback runs within 10 seconds, await returns false and the test fails instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Cleanup runs only after the callback has finished reading the stream.
        fetcher.cleanup();
        return result;
    }

    @Test
    public void fetchesTheUrlWithItsHeadersThroughOkHttp() throws Exception {
        Result result = load("/head.png");
        assertNull(result.error);
        assertArrayEquals("image for t-1".getBytes(StandardCharsets.UTF_8), result.body);
    }

    @Test
    public void anUnsuccessfulResponseFailsWithItsStatusCode() throws Exception {
        Result result = load("/missing.png");
        assertNull(result.body);
        // The cast fails the test if the error is anything other than HttpException.
        assertEquals(404, ((HttpException) result.error).getStatusCode());
    }

    /**
     * Fields are written on the callback thread and read after await; the latch's countDown and
     * await make those writes visible.
     */
    private static class Result {
        byte[] body;
        Exception error;
    }
}
