/*
 * Covers payment and user-centre calls, each answered through the recorder. pay shows a dialog
 * whose buttons pick the result, and a repeated query first fails and then succeeds. The
 * user-centre calls report through UserCenterListener. The last test reaches the same flows
 * through Unity3dPlayerActivity's static launch methods and checks the share toast.
 */
package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

public class PayTest extends SdkTest {

    /**
     * The dialog's message must name the billing id. The pressed button picks the callback:
     * positive succeeds, neutral fails and negative cancels, as the expected list below spells
     * out.
     */
    static void pressInPayDialog(String message, int button) {
        AlertDialog pay = dialog();
        assertEquals(message, shadowOf(pay).getMessage().toString());
        click(pay.getButton(button));
    }

    @Test
    public void payAnswersThroughTheDialogsButtonsAndQueryFailsThenSucceeds() {
        pay(5);
        pressInPayDialog("Pay : 5", AlertDialog.BUTTON_POSITIVE);
        pay(6, recorder);
        pressInPayDialog("Pay : 6", AlertDialog.BUTTON_NEUTRAL);
        pay(7);
        pressInPayDialog("Pay : 7", AlertDialog.BUTTON_NEGATIVE);
        // The same id is queried twice; the first query fails and the second succeeds.
        query(8);
        query(8, recorder);
        assertEquals("[onPaymentSuccess[5], onPaymentFail[6], onPaymentCanceled[7], onPaymentFail[8], onPaymentSuccess[8]]",
            calls.subList(4, 9).toString());
    }

    @Test
    public void userCenter() throws Exception {
        login();
        assertTrue(isLogin());
        logout();
        assertFalse(isLogin());
        invite();
        challenge("beat me", "now");
        like();
        assertEquals("onReceiveLoginResult[true]", calls.get(4));
        // onReceiveFriends carries a JSON array. Stripping the callback name and the closing
        // bracket leaves it, with four friends.
        assertEquals(4, new JSONArray(calls.get(5).substring("onReceiveFriends[".length(), calls.get(5).length() - 1)).length());
        assertEquals("onReceiveInviteResult[true]", calls.get(6));
        // The challenge score is taken from the digits in the callback. Any one-digit value is
        // allowed, so only the range is checked.
        int score = Integer.parseInt(calls.get(7).replaceAll("\\D", ""));
        assertTrue(score >= 0 && score <= 9);
        assertEquals("onReceiveLikeResult[true]", calls.get(8));
        assertEquals("Me is me", new JSONObject(me()).getString("name"));
        assertEquals("Friend 4", new JSONArray(friends()).getJSONObject(3).getString("name"));

        // After onCreate(activity) with no builder, the same calls must still run and the login
        // must hold.
        onCreate(activity);
        login();
        invite();
        challenge("beat me", "now");
        like();
        assertTrue(isLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unityEntryPayAndUserCenter() throws Exception {
        Unity3dPlayerActivity.launch(activity, 9);
        pressInPayDialog("Pay : 9", AlertDialog.BUTTON_POSITIVE);
        Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_INVITE);
        Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_CHALLENGE, "t", "m");
        Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_LIKE);
        Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_LOGIN);
        assertEquals("onPaymentSuccess[9]", calls.get(4));
        assertEquals("onReceiveInviteResult[true]", calls.get(5));
        assertTrue(calls.get(6).startsWith("onReceiveChallengeResult["));
        assertEquals("[onReceiveLikeResult[true], onReceiveLoginResult[true]]", calls.subList(7, 9).toString());

        // Share is expected to toast success for a file that exists and failure for a missing
        // path.
        File image = new File(activity.getFilesDir(), "shot.png");
        Files.copy(activity.getAssets().open("native/close.png"), image.toPath());
        assertEquals("share " + image + " success", toast(() ->
            Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_SHARE, image.getPath())));
        assertEquals("share /no/such.png fails", toast(() ->
            Unity3dPlayerActivity.launchUserCenter(activity, Unity3dPlayerActivity.TYPE_SHARE, "/no/such.png")));
    }
}
