/*
 * Turns SdkLog debug on and checks that a message reaches logcat under the tag "SdkLog" at once,
 * and reaches the "log" file in the external files dir after flush. It checks that 64 more lines
 * also reach the file, that debug off stops logging, and that setDebug(app) sets the flag from the
 * installed packages.
 */
package com.android.common;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SdkLogTest {

    @Test
    public void debugLogsReachLogcatAndTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkEnv.onCreate(app, "android", ".cache");
        File file = new File(app.getExternalFilesDir("") + "/log");
        SdkLog.setDebug(app, true);
        SdkLog.log("first");
        assertEquals("first", ShadowLog.getLogsForTag("SdkLog").get(0).msg);
        SdkLog.flush();
        // The file is written in the background, so the test polls for it.
        awaitLines(file, 1);
        assertEquals("first", Files.readAllLines(file.toPath()).get(0));
        for (int i = 0; i < 64; i++) {
            SdkLog.log("line " + i);
        }
        awaitLines(file, 65);
        assertEquals("line 63", Files.readAllLines(file.toPath()).get(64));

        SdkLog.setDebug(app, false);
        SdkLog.log("quiet");
        // 65 is "first" plus the 64 lines; "quiet" is not logged.
        assertEquals(65, ShadowLog.getLogsForTag("SdkLog").size());
        SdkLog.setDebug(app);
        assertFalse(SdkLog.debug());
        PackageInfo test = new PackageInfo();
        test.packageName = "com.test";
        Shadows.shadowOf(app.getPackageManager()).installPackage(test);
        // setDebug(app) gives false until a package named "com.test" is installed, then true.
        SdkLog.setDebug(app);
        assertTrue(SdkLog.debug());
    }

    private static void awaitLines(File file, int count) throws Exception {
        // A file that does not exist yet counts as unwritten. The loop gives up after five
        // seconds.
        for (int i = 0; i < 500 && (!file.exists() || Files.readAllLines(file.toPath()).size() < count); i++) {
            Thread.sleep(10);
        }
    }
}
