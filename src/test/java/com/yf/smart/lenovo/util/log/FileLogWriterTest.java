/*
 * Points LogDispatcher at a FileLogWriter, names the log file Lenovo_info.txt through info, and
 * checks that a record from logIfEnabled lands in that file with a millisecond timestamp and a
 * CRLF ending.
 */
package com.yf.smart.lenovo.util.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The log file the application sets up at its start, as LenovoApplication.initLogging does. */
@RunWith(RobolectricTestRunner.class)
public class FileLogWriterTest {

    @After
    public void detach() {
        // Detaches the writer so that later tests do not log to the file.
        LogDispatcher.setLogger(null);
    }

    @Test
    public void logsRecordsOnlyOnceAFileIsNamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GattApp.getInstance().init(app);
        File file = new File(app.getExternalFilesDir("log"), "Lenovo_info.txt");
        file.delete(); // the app's own start has logged there already
        LogDispatcher.setLogger(new FileLogWriter());
        // A new writer with no file named yet reports itself as not enabled.
        assertFalse(LogDispatcher.isEnabled());

        // Calling info with a file name names the file, and flush runs before the record so that
        // it goes there.
        LogDispatcher.info("Lenovo_info.txt");
        LogDispatcher.flush();
        LogDispatcher.logIfEnabled("LenovoApplication\nDevice info :x");

        String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The expected line is the timestamp in square brackets, then the message as given with
        // its inner newline, then CRLF.
        assertTrue(log, log.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\]LenovoApplication\nDevice info :x\r\n"));
    }
}
