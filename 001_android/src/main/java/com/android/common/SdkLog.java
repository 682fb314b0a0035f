/*
 * Writes debug messages to logcat and batches them in a 64-entry buffer that is appended to a log
 * file in the app's external files directory. Logging stays off until setDebug enables it, either
 * explicitly or when a package named com.test is installed; both variants delete the previous log
 * file.
 */
package com.android.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * A Log implementation
 *
 */
public class SdkLog {

    /** the log switch */
    private static boolean LOG = false;

    /**
     * Char used as the next free slot in BUFFER, from 0 to 64; flush resets it to 0.
     */
    private static char BUFFER_INDEX = 0;
    private static String[] BUFFER = new String[64];

    public static void setDebug(Context context) {
        if (debug()) {
            return;
        }
        try {
            String x = "com";
            String y = "test";
            // Throws when the package is not installed, which leaves logging off.
            context.getPackageManager().getPackageInfo(x + "." + y, 0);
            LOG = true;
        } catch (Exception ignore) {
            LOG = false;
        }
        File file = new File(context.getExternalFilesDir("") + "/log");
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    public static void setDebug(Context context, boolean debug) {
        LOG = debug;
        File file = new File(context.getExternalFilesDir("") + "/log");
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    public static void log(String msg) {
        if (LOG) {
            Log.e("SdkLog", msg);
            appendMsg(msg);
        }
    }

    private static synchronized void appendMsg(String msg) {

        // Runs under the class lock, so concurrent log calls get distinct slots; the 64th message
        // triggers a flush before the index can leave the array.
        BUFFER[BUFFER_INDEX] = msg;
        BUFFER_INDEX++;
        if(BUFFER_INDEX >= 64) {
            flush();
        }
    }

    /**
     * when the defined buffers are full, we write to the file
     */
    public static synchronized void flush() {

        // Lines are copied and the index reset under the lock, so the writer thread works on its
        // own snapshot while new messages refill the buffer from slot 0.
        if(BUFFER_INDEX == 0) return;
        final String[] lines = new String[BUFFER_INDEX];
        System.arraycopy(BUFFER, 0, lines, 0, lines.length);
        BUFFER_INDEX = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opened in append mode, one line per message; SdkEnv.context() must already be
                // available.
                try (FileWriter writer = new FileWriter(SdkEnv.context().getExternalFilesDir("") + "/log",
                        true)) {
                    for (int i = 0; i < lines.length; i++) {
                        writer.write(lines[i]);
                        writer.append('\n');
                    }
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static boolean debug() {
        return LOG;
    }
}
