package com.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The game's screen on the Robolectric host, as the tests and examples of every flavour drive it. */
public final class Ui {
    private Ui() {
    }

    public static void idle() {
        // Runs the tasks posted to the main looper that are due now, so UI work the SDK posts is
        // done before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast(Runnable call) {
        // The looper is idled after the call so a toast posted to the main thread exists before
        // its text is read.
        call.run();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public static AlertDialog dialog() {
        // Idles first so that a dialog shown through the main looper is the latest one.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** the view a dummy ad screen shows in its dialog; its first child is the close button */
    public static ViewGroup adScreen() {
        return (ViewGroup) shadowOf(dialog()).getView();
    }

    public static void click(View v) {
        v.performClick();
        idle();
    }

    /** waits up to 5 s for callbacks from the SDK's worker threads */
    public static void await(List<?> calls, int count) throws InterruptedException {
        // Polls up to 500 × 10 ms = 5 s and returns quietly on a timeout; the caller's assertions
        // report a shortfall.
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
        }
    }
}
