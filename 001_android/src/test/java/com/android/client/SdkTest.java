/*
 * Before each test, builds a fresh Robolectric activity and starts the SDK with one recorder as
 * every listener, plus an anonymous AdEventListener for show and click events. Each callback
 * becomes a string of its name and Arrays.toString of its arguments, so tests compare the calls
 * list as text. onCreate itself adds four callbacks first, which is why the tests read from index
 * 4.
 */
package com.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side: an Activity that starts the Unity flavour with listeners recording each callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Copy-on-write because callbacks may arrive from the SDK's worker threads while a test reads
     * the list.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    final Recorder recorder = new Recorder();
    Activity activity;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so its window and decor view
        // exist for tag lookups.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidSdk.onCreate(activity, new AndroidSdk.Builder().setPaymentListener(recorder)
            .setUserCenterListener(recorder).setUrlListener(recorder).setSdkResultListener(recorder)
            .setAdEventListener(new AdEventListener() {
                public void onAdShow(String tag, String vendor, int type) { record("onAdShow", tag, vendor, type); }
                public void onAdClicked(String tag, String vendor, int type) { record("onAdClicked", tag, vendor, type); }
            }));
    }

    /**
     * For example, record("onPaymentSuccess", 5) adds "onPaymentSuccess[5]", and a call with no
     * arguments adds the name followed by "[]".
     */
    void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    /**
     * Searches the whole window, so any view the SDK attaches under the decor view is found by its
     * tag.
     */
    View decor(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * Each call consumes one recorded start, so tests read intents in the order they were started.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * One object answers every listener interface, so all callbacks land in the same ordered list.
     */
    class Recorder extends AdListener implements PaymentResultListener, UserCenterListener, UrlListener,
        SdkResultListener, ClientNativeAd.NativeAdClickListener, ClientNativeAd.NativeAdLoadListener {
        public void onPaymentSuccess(int id) { record("onPaymentSuccess", id); }
        public void onPaymentFail(int id) { record("onPaymentFail", id); }
        public void onPaymentSystemValid() { record("onPaymentSystemValid"); }
        public void onPaymentCanceled(int id) { record("onPaymentCanceled", id); }
        public void onReceiveLoginResult(boolean success) { record("onReceiveLoginResult", success); }
        public void onReceiveFriends(String friends) { record("onReceiveFriends", friends); }
        public void onReceiveInviteResult(boolean success) { record("onReceiveInviteResult", success); }
        public void onReceiveChallengeResult(int score) { record("onReceiveChallengeResult", score); }
        public void onReceiveLikeResult(boolean success) { record("onReceiveLikeResult", success); }
        public void onSuccess(int tag, String path) { record("onSuccess", tag, path); }
        public void onFailure(int tag) { record("onFailure", tag); }
        public void onInitialized() { record("onInitialized"); }
        public void onReceiveServerExtra(String extra) { record("onReceiveServerExtra", extra); }
        public void onReceiveNotificationData(String extra) { record("onReceiveNotificationData", extra); }
        public void onNativeAdClicked(ClientNativeAd ad) { record("onNativeAdClicked"); }
        /**
         * Records the view's simple class name, which tells which view the load path produced.
         */
        public void onNativeAdLoadSuccess(View v) { record("onNativeAdLoadSuccess", v.getClass().getSimpleName()); }
        public void onNativeAdLoadFails() { record("onNativeAdLoadFails"); }
        public void onAdClosed() { record("onAdClosed"); }
        public void onAdClicked() { record("onAdClicked"); }
        public void onAdReward(boolean skipped) { record("onAdReward", skipped); }
        public void onAdLoadSuccess() { record("onAdLoadSuccess"); }
        public void onAdLoadFails() { record("onAdLoadFails"); }
    }
}
