package com.yf.smart.lenovo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash leaves a report whose name the next start finds, and still reaches the system's handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Captured when the test instance is built, before any handler is swapped, and put back after
     * each test so CrashHandler does not stay installed.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void writesAReportAndHandsTheCrashOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Throwable[] handedOn = new Throwable[1];
        // Set before init, so this lambda is the handler that CrashHandler must pass crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        CrashHandler.getInstance().init(app);
        // Before any crash, getCrashFileName returns an empty name.
        assertEquals("", CrashHandler.getInstance().getCrashFileName(app));

        IllegalStateException crash = new IllegalStateException("boom");
        // After init the default handler is CrashHandler's, so this call runs it on the current
        // thread as a real crash would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        String name = CrashHandler.getInstance().getCrashFileName(app);
        String report = new String(Files.readAllBytes(new File(CrashHandler.CRASH_DIR + name).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        // The report holds the stack trace as well as the message, since it names this test
        // method.
        assertTrue(report, report.contains("CrashHandlerTest.writesAReportAndHandsTheCrashOn"));
        assertSame(crash, handedOn[0]);
    }
}
