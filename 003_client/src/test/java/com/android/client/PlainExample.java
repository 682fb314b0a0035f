/*
 * Runs the plain-flavour example game. It builds a default Activity and starts AndroidSdk with a
 * Builder whose three listeners print each callback. It then shows a reward ad and a payment and
 * dismisses each through the Ui helpers, so the printed lines show which callbacks followed which
 * step. Nothing is asserted; the output is the record.
 */
package com.android.client;

import static com.android.client.Ui.*;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The example game on the plain flavour: its Activity starts the SDK with listeners that print each callback. */
@RunWith(RobolectricTestRunner.class)
public class PlainExample {

    /**
     * The prefix tells these lines apart from the other examples' output in the test log.
     */
    private static void print(String line) {
        System.out.println("[plain] " + line);
    }

    @Test
    public void aGameOnThePlainFlavour() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        print("AndroidSdk.onCreate(activity, builder)");
        // Each setter returns the Builder, so the three listeners chain into a single argument.
        // Their output is indented under the step that caused it.
        AndroidSdk.onCreate(game, new AndroidSdk.Builder()
            .setSdkResultListener(new SdkResultListener() {
                public void onInitialized() { print("    -> onInitialized"); }
                public void onReceiveServerExtra(String extra) { print("    -> onReceiveServerExtra " + extra); }
                public void onReceiveNotificationData(String extra) { print("    -> onReceiveNotificationData " + extra); }
            })
            .setPaymentResultListener(new PaymentResultListener() {
                public void onPaymentSuccess(int id) { print("    -> onPaymentSuccess " + id); }
                public void onPaymentFail(int id) { print("    -> onPaymentFail " + id); }
                public void onPaymentSystemValid() { print("    -> onPaymentSystemValid"); }
                public void onPaymentCanceled(int id) { print("    -> onPaymentCanceled " + id); }
            })
            .setRewardAdListener(new RewardAdListener() {
                public void onReceiveReward(boolean valid, int amount) { print("    -> onReceiveReward " + valid + " " + amount); }
            }));
        print("getConfig(CONFIG_KEY_APP_ID) = " + AndroidSdk.getConfig(AndroidSdk.CONFIG_KEY_APP_ID));
        print("showRewardAd(\"coin\", 3), closing it");
        AndroidSdk.showRewardAd("coin", 3);
        // Closing the ad screen through its first child.
        click(adScreen().getChildAt(0));
        print("pay(2), pressing Yes");
        AndroidSdk.pay(2);
        // Pressing Yes on the payment dialog.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
