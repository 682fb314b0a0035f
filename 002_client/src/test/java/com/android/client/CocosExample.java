package com.android.client;

import static com.android.client.Ui.*;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example game on the Cocos flavour: its Activity calls Cocos's statics, and the engine's
 * stand-in (stubs.ShadowCocos) prints each native callback it receives as "engine <- ...".
 */
@RunWith(RobolectricTestRunner.class)
public class CocosExample {

    /**
     * A printed walk-through of one game session with no assertions. The engine's answers show up
     * as its printed lines.
     */
    @Test
    public void aGameOnTheCocosFlavour() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("[cocos] Cocos.onCreate(activity)");
        Cocos.onCreate(game);
        System.out.println("[cocos] getConfig(CONFIG_KEY_APP_ID) = " + Cocos.getConfig(AndroidSdk.CONFIG_KEY_APP_ID));
        System.out.println("[cocos] Cocos.pay(1), pressing Yes");
        Cocos.pay(1);
        // pay() opens a dialog; the positive button is Yes.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        System.out.println("[cocos] Cocos.login()");
        Cocos.login();
        System.out.println("[cocos] Cocos.showRewardAd(5), closing it");
        Cocos.showRewardAd(5);
        // Child 0 of the ad screen is its close control, and closing the screen grants the reward.
        click(adScreen().getChildAt(0));
    }
}
