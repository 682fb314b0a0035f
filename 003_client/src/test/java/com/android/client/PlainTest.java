/*
 * Drives the static AndroidSdk facade under Robolectric, registering one Recorder for every
 * listener role so each callback is appended to a shared list as "name[args]". start() runs
 * AndroidSdk.onCreate before every test, so each list begins with the four startup callbacks, and
 * later assertions read their own entries from index 4 on. The tests exercise ads, payments,
 * social calls, URL caching, config lookups and dialogs, then check the resulting views, dialog
 * text, toasts and recorded callbacks.
 */
package com.android.client;

import static org.junit.Assert.*;
import static com.android.client.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.LocalServer;
import com.android.common.SdkCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A game on the plain flavour, with listeners recording each callback. */
@RunWith(RobolectricTestRunner.class)
public class PlainTest {
    /**
     * Copy-on-write, so a callback appended from another thread cannot disturb the test thread
     * while it reads, snapshots or waits on the list.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    Activity activity;

    /**
     * Implements all five listener interfaces so one instance can be passed to every builder
     * setter. onReceiveFriends and onReceiveChallengeResult drop their argument, so their entries
     * read "name[]".
     */
    class Recorder implements PaymentResultListener, UserCenterListener, UrlListener, SdkResultListener, RewardAdListener {
        /**
         * Arrays.toString on the varargs gives "[]" when there are no arguments; for example,
         * record("onPaymentFail", 6) adds "onPaymentFail[6]".
         */
        void record(String name, Object... args) { calls.add(name + Arrays.toString(args)); }
        public void onPaymentSuccess(int id) { record("onPaymentSuccess", id); }
        public void onPaymentFail(int id) { record("onPaymentFail", id); }
        public void onPaymentSystemValid() { record("onPaymentSystemValid"); }
        public void onPaymentCanceled(int id) { record("onPaymentCanceled", id); }
        public void onReceiveLoginResult(boolean success) { record("onReceiveLoginResult", success); }
        public void onReceiveFriends(String friends) { record("onReceiveFriends"); }
        public void onReceiveInviteResult(boolean success) { record("onReceiveInviteResult", success); }
        public void onReceiveChallengeResult(int score) { record("onReceiveChallengeResult"); }
        public void onReceiveLikeResult(boolean success) { record("onReceiveLikeResult", success); }
        public void onSuccess(int tag, String path) { record("onSuccess", tag, path); }
        public void onFailure(int tag) { record("onFailure", tag); }
        public void onInitialized() { record("onInitialized"); }
        public void onReceiveServerExtra(String extra) { record("onReceiveServerExtra", extra); }
        public void onReceiveNotificationData(String extra) { record("onReceiveNotificationData", extra); }
        public void onReceiveReward(boolean valid, int amount) { record("onReceiveReward", valid, amount); }
    }

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the SDK is attached to a
        // running activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        // Called with a fresh activity before each test; the startup callbacks fill indexes 0 to 3
        // of calls.
        AndroidSdk.onCreate(activity, new AndroidSdk.Builder().setPaymentResultListener(recorder)
            .setUserCenterListener(recorder).setUrlListener(recorder).setSdkResultListener(recorder)
            .setRewardAdListener(recorder));
    }

    @Test
    public void onCreateGivesTheStartCallbacks() {
        assertEquals("[onPaymentSystemValid[], onReceiveServerExtra[{\"coins\":100,\"stamp\":12345678901,\"ratio\":0.5,"
            + "\"ads_on\":true,\"welcome\":\"Hello\"}], onReceiveNotificationData[{}], onInitialized[]]", calls.toString());
        // With config cleared, onCreate given only the Application context must load the config
        // again, or the app id lookup below fails.
        AndroidSdk.config = null;
        AndroidSdk.onCreate(RuntimeEnvironment.getApplication());
        assertEquals("10086", AndroidSdk.getConfig(AndroidSdk.CONFIG_KEY_APP_ID));
    }

    @Test
    public void rewardAdRewardsTheIdOnClose() {
        // Child 1 of the ad screen shows the label with the id "coin", and clicking child 0 closes
        // the ad, which is when the reward is reported.
        AndroidSdk.showRewardAd("coin", 3);
        ViewGroup screen = adScreen();
        assertEquals("Free Coin AD Test: coin", ((TextView) screen.getChildAt(1)).getText().toString());
        click(screen.getChildAt(0));
        AndroidSdk.showRewardAd(4);
        click(adScreen().getChildAt(0));
        // The one-argument overload also reports its amount, so the two closes give rewards 3 and
        // 4 right after the four startup entries.
        assertEquals("[onReceiveReward[true, 3], onReceiveReward[true, 4]]", calls.subList(4, 6).toString());
    }

    @Test
    public void theRestOfItsSurface() throws Exception {
        AndroidSdk.showBanner(AndroidSdk.POS_CENTER_BOTTOM);
        idle();
        assertEquals("Banner AD: default", ((TextView) AndroidSdk.rl.getChildAt(0)).getText().toString());
        AndroidSdk.closeBanner();
        idle();
        assertEquals(View.GONE, AndroidSdk.rl.getVisibility());
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // After onResume with a different activity, the banner container rl must hang from that
        // activity's content view.
        AndroidSdk.onResume(recreated);
        AndroidSdk.showBanner("again", AndroidSdk.POS_CENTER_TOP);
        idle();
        assertSame(recreated.findViewById(android.R.id.content), AndroidSdk.rl.getParent());
        // Switches back so the full ad and native scroll view attach to the original activity's
        // window.
        AndroidSdk.onResume(activity);
        AndroidSdk.showFullAd("pause");
        AlertDialog full = dialog();
        click(((ViewGroup) shadowOf(full).getView()).getChildAt(0));
        assertFalse(full.isShowing());
        // The native scroll view is found by the tag "native_scroll_" plus its id, and hiding it
        // must remove that view.
        AndroidSdk.showNativeAdScrollView("n", AndroidSdk.HIDE_BEHAVIOR_NO_HIDE, 30);
        idle();
        assertNotNull(activity.getWindow().getDecorView().findViewWithTag("native_scroll_n"));
        AndroidSdk.hideNativeAdScrollView("n");
        idle();
        assertNull(activity.getWindow().getDecorView().findViewWithTag("native_scroll_n"));

        AndroidSdk.pay(5);
        AlertDialog pay = dialog();
        assertEquals("Pay : 5", shadowOf(pay).getMessage().toString());
        click(pay.getButton(AlertDialog.BUTTON_POSITIVE));
        // The first query of id 6 reports a failure and the second a success, matching entries 5
        // and 6 below.
        AndroidSdk.query(6);
        AndroidSdk.query(6);
        AndroidSdk.login();
        AndroidSdk.invite();
        AndroidSdk.challenge("beat me", "now");
        AndroidSdk.like();
        // Seven entries after the startup four, at indexes 4 to 10.
        assertEquals("[onPaymentSuccess[5], onPaymentFail[6], onPaymentSuccess[6], onReceiveLoginResult[true], "
            + "onReceiveInviteResult[true], onReceiveChallengeResult[], onReceiveLikeResult[true]]", calls.subList(4, 11).toString());

        LocalServer server = new LocalServer();
        String url = server.url("/a.png");
        AndroidSdk.cacheUrl(1, url);
        AndroidSdk.cacheUrl(2, url.replace("a.png", "missing.png"));
        // Waits for 13 entries, the 11 so far plus one per cache request; contains() is used
        // because the two results may arrive in either order.
        await(calls, 13);
        // The reported path is the cache file name SdkCache derives from the URL.
        assertTrue(calls.contains("onSuccess[1, " + SdkCache.cache().makeName(url, true) + "]"));
        assertTrue(calls.contains("onFailure[2]"));
        server.stop();

        assertEquals("com.example.game", AndroidSdk.getConfig(AndroidSdk.CONFIG_KEY_PACKAGE_NAME));
        assertEquals("7", AndroidSdk.getConfig("com.example.game", AndroidSdk.CONFIG_KEY_VERSION_CODE));
        AndroidSdk.alert("Hi", "there");
        assertEquals("there", shadowOf(dialog()).getMessage().toString());
        // track shows its four arguments in a toast with this exact text.
        assertEquals("track: c action: a label l value 3", toast(() -> AndroidSdk.track("c", "a", "l", 3)));
        AndroidSdk.onQuit();
        AlertDialog quit = dialog();
        click(quit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(quit.isShowing());
    }
}
