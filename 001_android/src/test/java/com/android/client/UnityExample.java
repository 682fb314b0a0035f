package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The example game on the Unity flavour: its Activity starts the SDK with listeners that record
 * each callback (SdkTest), makes a few calls a game makes, and prints what came back.
 */
public class UnityExample extends SdkTest {
    /**
     * Index of the next call not yet printed, so each print lists only the callbacks that arrived
     * since the previous one.
     */
    private int printed;

    private void print(String call) {
        System.out.println("[unity] " + call);
        for (; printed < calls.size(); printed++) {
            System.out.println("[unity]     -> " + calls.get(printed));
        }
    }

    @Test
    public void aGameOnTheUnityFlavour() {
        // onCreate already ran in start(); this line prints the four start callbacks under it.
        print("AndroidSdk.onCreate(activity, builder)");
        print("getConfig(CONFIG_KEY_APP_ID) = " + getConfig(CONFIG_KEY_APP_ID));
        showBanner("home", POS_CENTER_BOTTOM);
        idle();
        print("showBanner(home): " + ((TextView) ((ViewGroup) decor("banner")).getChildAt(0)).getText());
        pay(1);
        AlertDialog pay = dialog();
        // The message is captured before the click so the printout can show what the dialog asked.
        CharSequence message = shadowOf(pay).getMessage();
        click(pay.getButton(AlertDialog.BUTTON_POSITIVE));
        print("pay(1): dialog \"" + message + "\", pressed Yes");
        login();
        print("login()");
        Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_LIKE);
        print("Unity3dPlayerActivity.launchUserCenter(TYPE_LIKE)");
    }
}
