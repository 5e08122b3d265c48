/*
 * Captures Android log output through Robolectric's ShadowLog and checks the logger at the error
 * level. The info calls must write nothing, and only the two error calls reach the log. The tagged
 * error keeps its message at ERROR priority, and the untagged one is written under the tag
 * "devlog".
 */
package com.yf.lib.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @Test
    public void writesErrorsAndLeavesInfoOutAtTheErrorLevel() {
        // Clearing first keeps lines from earlier tests out of the count of 2.
        ShadowLog.clear();
        Logger.logInfo("t", "info");
        Logger.logInfo2("t", "info2");
        Logger.logError("t", "failed");
        Logger.logError("plain");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("failed", logs.get(0).msg);
        assertEquals("devlog", logs.get(1).tag);
    }
}
