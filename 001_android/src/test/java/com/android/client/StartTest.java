/*
 * Checks what the SDK does at start and how it reports its settings. This covers the order of the
 * start callbacks, intent extras passed on as notification data, the config keys, and remote
 * config read from the game's extra data. It also checks refreshExtraData, the network and notch
 * checks, and which activity is current after pause and resume.
 */
package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.android.common.SdkEnv;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class StartTest extends SdkTest {
    /**
     * The game's extra data as the SDK is expected to deliver it, both in onReceiveServerExtra and
     * from getExtraData; 12345678901 needs a long.
     */
    static final String DATA = "{\"coins\":100,\"stamp\":12345678901,\"ratio\":0.5,\"ads_on\":true,\"welcome\":\"Hello\"}";

    @Test
    public void onCreateGivesTheStartCallbacksInOrder() {
        // calls holds exactly the four start callbacks, which is why the other tests skip the
        // first four entries.
        assertEquals(Arrays.asList("onPaymentSystemValid[]", "onReceiveServerExtra[" + DATA + "]",
            "onReceiveNotificationData[{}]", "onInitialized[]"), calls);
    }

    @Test
    public void intentExtrasArriveAsNotificationDataAndTheOtherStartsReadTheConfig() {
        calls.clear();
        // Each intent extra is expected as a JSON field of the notification data, the second
        // callback recorded after the clear.
        Activity pushed = Robolectric.buildActivity(Activity.class, new Intent().putExtra("push", "42")).setup().get();
        AndroidSdk.onCreate(pushed, new AndroidSdk.Builder().setSdkResultListener(recorder));
        assertEquals("onReceiveNotificationData[{\"push\":\"42\"}]", calls.get(1));

        AndroidSdk.onCreate(pushed);
        // Clearing config makes the start from the application context read it again, and the app
        // id must come back unchanged.
        AndroidSdk.config = null;
        AndroidSdk.onCreate(RuntimeEnvironment.getApplication());
        assertEquals("10086", getConfig(CONFIG_KEY_APP_ID));
    }

    @Test
    public void getConfigAnswersEachKeyAndKeepsTheUuid() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Values are indexed by key minus one, so the loop relies on the keys from
        // CONFIG_KEY_APP_ID to CONFIG_KEY_PACKAGE_NAME being consecutive and starting at 1.
        String[] expected = {"10086", "http://127.0.0.1/leaderboard", "3", "" + dm.widthPixels, "" + dm.heightPixels,
            "en", "US", "7", "1.7", "com.example.game"};
        for (int key = CONFIG_KEY_APP_ID; key <= CONFIG_KEY_PACKAGE_NAME; key++) {
            assertEquals(expected[key - 1], getConfig(key));
        }
        String uuid = getConfig(CONFIG_KEY_UUID);
        // 36 characters is the length of a hyphenated UUID string. The value must stay the same
        // across calls and across a fresh start().
        assertEquals(36, uuid.length());
        assertEquals(uuid, getConfig(CONFIG_KEY_UUID));
        start();
        assertEquals(uuid, getConfig(CONFIG_KEY_UUID));

        assertEquals("7", getConfig("com.example.game", CONFIG_KEY_VERSION_CODE));
        assertEquals("1.7", getConfig("com.example.game", CONFIG_KEY_VERSION_NAME));
        // An unknown package gives "0" and "0.0" rather than failing.
        assertEquals("0", getConfig("no.such.game", CONFIG_KEY_VERSION_CODE));
        assertEquals("0.0", getConfig("no.such.game", CONFIG_KEY_VERSION_NAME));
    }

    @Test
    public void remoteConfigComesFromTheGamesDataAndRefreshSucceedsThenFails() {
        assertEquals(100, getRemoteConfigInt("coins"));
        assertEquals(12345678901L, getRemoteConfigLong("stamp"));
        assertEquals(0.5, getRemoteConfigDouble("ratio"), 0);
        assertTrue(getRemoteConfigBoolean("ads_on"));
        assertEquals("Hello", getRemoteConfigString("welcome"));
        assertEquals(DATA, getExtraData());

        // Two refreshes: the first succeeds with tag -1 and data starting with an upgrade field,
        // the second fails with tag -1.
        refreshExtraData(recorder);
        refreshExtraData(recorder);
        assertTrue(calls.get(4).startsWith("onSuccess[-1, {\"upgrade\":"));
        assertEquals("onFailure[-1]", calls.get(5));
    }

    @Test
    public void deviceStateAndTheResumedActivity() {
        assertTrue(isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the check must answer false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(isNetworkConnected());
        assertFalse(hasNotch());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After pausing and resuming with another activity, a banner is expected on the new
        // activity's decor and not on the old one.
        onPause();
        onResume(next);
        assertSame(next, SdkEnv.getActivity());
        showBanner("b", POS_LEFT_TOP);
        idle();
        assertNotNull(next.getWindow().getDecorView().findViewWithTag("banner"));
        assertNull(decor("banner"));
        // Resuming without a transition switches the current activity back to the first one.
        onResumeWithoutTransition(activity);
        assertSame(activity, SdkEnv.getActivity());
    }
}
