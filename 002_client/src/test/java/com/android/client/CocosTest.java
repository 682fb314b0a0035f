/*
 * Drives the static methods of Cocos after each @Before makes a fresh Activity and calls
 * Cocos.onCreate. Most tests compare ShadowCocos.CALLS, the list of engine callbacks, which begins
 * with "pv()" from onCreate. The Ui helpers dialog, adScreen, click, idle and toast reach the
 * shown UI, so each answer is checked after its dialog or ad is dismissed. Other cases check views
 * in the activity, started intents and toast texts.
 */
package com.android.client;

import static org.junit.Assert.*;
import static com.android.client.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.LocalServer;
import com.android.common.SdkCache;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import stubs.ShadowCocos;

/** A Cocos game's calls; the engine stand-in (stubs.ShadowCocos) records what the SDK answers. */
@RunWith(RobolectricTestRunner.class)
public class CocosTest {
    /**
     * CALLS is shared across tests, so start clears it before each one.
     */
    final List<String> engine = ShadowCocos.CALLS;
    Activity activity;

    @Before
    public void start() {
        engine.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cocos.onCreate(activity);
    }

    @Test
    public void onCreateTellsTheEngineAndGivesTheExtraData() {
        // onCreate alone adds a single callback.
        assertEquals("[pv()]", engine.toString());
        assertEquals("{\"coins\":100,\"stamp\":12345678901,\"ratio\":0.5,\"ads_on\":true,\"welcome\":\"Hello\"}",
            Cocos.getExtraData());
    }

    @Test
    public void payAndQueryAnswerTheEngine() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            Cocos.pay(10 + i);
            AlertDialog pay = dialog();
            assertEquals("Pay : " + (10 + i), shadowOf(pay).getMessage().toString());
            click(pay.getButton(buttons[i]));
        }
        Cocos.query(4);
        Cocos.query(4);
        // Each button gives its own code: Yes on pay(10) gives pr(10, 0), neutral on 11 gives
        // pr(11, 2), and negative on 12 gives pr(12, 1). Two queries of 4 answer pr(4, 2) and then
        // pr(4, 0).
        assertEquals("[pv(), pr(10, 0), pr(11, 2), pr(12, 1), pr(4, 2), pr(4, 0)]", engine.toString());
    }

    @Test
    public void rewardAdRewardsTheKindOnClose() {
        Cocos.showRewardAd(3);
        ViewGroup screen = adScreen();
        // Without a kind, the ad text ends in "default".
        assertEquals("Free Coin AD Test: default", ((TextView) screen.getChildAt(1)).getText().toString());
        click(screen.getChildAt(0));
        Cocos.showRewardAd("video", 5);
        click(adScreen().getChildAt(0));
        // Closing each reward ad answers rr(true, amount), with 3 and then 5.
        assertEquals("[pv(), rr(true, 3), rr(true, 5)]", engine.toString());
        Cocos.hasRewardAd();
    }

    @Test
    public void socialAnswersTheEngine() throws Exception {
        Cocos.login();
        assertTrue(Cocos.isLogin());
        Cocos.logout();
        assertFalse(Cocos.isLogin());
        Cocos.invite();
        Cocos.challenge("beat me", "now");
        Cocos.like();
        // Five social calls give four sns answers; logout adds none of them.
        assertEquals("[pv(), sns(1, true, 0), sns(2, true, 0)]", engine.subList(0, 3).toString());
        // The fourth answer's number is not fixed, so it is parsed back out. The check is only
        // that the flag is true exactly when the number is non-zero; "sns(3, true, 7)" gives 7.
        int score = Integer.parseInt(engine.get(3).replaceAll(".*, ", "").replace(")", ""));
        assertEquals("sns(3, " + (score != 0) + ", " + score + ")", engine.get(3));
        assertEquals("sns(4, true, 0)", engine.get(4));
        assertTrue(Cocos.me().contains("Me is me"));
        // friends returns a JSON array of four entries.
        assertEquals(4, new JSONArray(Cocos.friends()).length());
    }

    @Test
    public void theSdkStartedWithoutListenersAnswersNoOne() {
        // AndroidSdk is restarted with a null builder, and later with no builder. Only the closed
        // reward ad still reaches the engine, as rr(true, 1); banners, the full ad and the social
        // calls add nothing.
        AndroidSdk.onCreate(activity, null);
        AndroidSdk.showBanner("b", AndroidSdk.POS_CENTER_BOTTOM);
        idle();
        click(AndroidSdk.rl.getChildAt(0));
        AndroidSdk.showFullAd("f");
        ViewGroup screen = adScreen();
        click(screen);
        click(screen.getChildAt(0));
        AndroidSdk.showRewardAd(1);
        click(adScreen().getChildAt(0));
        AndroidSdk.onCreate(activity);
        AndroidSdk.login();
        AndroidSdk.invite();
        AndroidSdk.challenge("beat me", "now");
        AndroidSdk.like();
        assertEquals("[pv(), rr(true, 1)]", engine.toString());
    }

    @Test
    public void bannerFullAdAndNative() {
        Cocos.showBanner(AndroidSdk.POS_CENTER_BOTTOM);
        idle();
        // Without a tag, the banner text ends in "default", and rl is attached to a parent.
        assertEquals("Banner AD: default", ((TextView) AndroidSdk.rl.getChildAt(0)).getText().toString());
        assertNotNull(AndroidSdk.rl.getParent());
        Cocos.closeBanner();
        idle();
        // closeBanner hides rl as GONE rather than detaching it, and a later showBanner makes it
        // visible again.
        assertEquals(View.GONE, AndroidSdk.rl.getVisibility());
        Cocos.showBanner("top", AndroidSdk.POS_LEFT_TOP);
        idle();
        assertEquals(View.VISIBLE, AndroidSdk.rl.getVisibility());
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        Cocos.onResume(recreated);
        Cocos.showBanner(AndroidSdk.POS_CENTER_TOP);
        idle();
        // After onResume with another Activity, the next banner goes into that Activity's content
        // view. The original is resumed again so later steps use it.
        assertSame(recreated.findViewById(android.R.id.content), AndroidSdk.rl.getParent());
        Cocos.onResume(activity);

        Cocos.showFullAd("pause");
        AlertDialog full = dialog();
        ViewGroup screen = (ViewGroup) shadowOf(full).getView();
        assertEquals("pause\nInterstitail AD Test", ((TextView) screen.getChildAt(1)).getText().toString());
        click(screen.getChildAt(0));
        // Clicking the full ad's first child dismisses its dialog.
        assertFalse(full.isShowing());

        Cocos.showNative("n", 30);
        idle();
        View decor = activity.getWindow().getDecorView();
        // The native view is found by the tag "native_scroll_" plus its name, and hideNative
        // removes it.
        assertNotNull(decor.findViewWithTag("native_scroll_n"));
        Cocos.hideNative("n");
        idle();
        assertNull(decor.findViewWithTag("native_scroll_n"));
        Cocos.hasNative("n");
    }

    @Test
    public void cacheUrlAnswersTheEngine() throws Exception {
        LocalServer server = new LocalServer();
        String url = server.url("/a.png");
        Cocos.cacheUrl(3, url);
        Cocos.cacheUrl(4, url.replace("a.png", "missing.png"));
        await(engine, 3);
        assertTrue(engine.contains("url(3, true, " + SdkCache.cache().makeName(url, true) + ")"));
        // Tagged downloads answer url(tag, ok, name), with an empty name when the download fails.
        assertTrue(engine.contains("url(4, false, )"));
        // The form without a tag returns the name at once instead of answering the engine.
        assertEquals(SdkCache.cache().makeName(url + "?b", true), Cocos.cacheUrl(url + "?b"));
        server.stop();
    }

    @Test
    public void configDialogsAppsAndTracking() {
        assertEquals("10086", Cocos.getConfig(AndroidSdk.CONFIG_KEY_APP_ID));
        assertEquals("1.7", Cocos.getConfig("com.example.game", AndroidSdk.CONFIG_KEY_VERSION_NAME));
        Cocos.alert("Hi", "there");
        assertEquals("there", shadowOf(dialog()).getMessage().toString());
        Cocos.onQuit();
        AlertDialog quit = dialog();
        // Pressing No on the quit dialog closes it.
        click(quit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(quit.isShowing());

        assertTrue(Cocos.hasApp("com.example.game"));
        assertFalse(Cocos.hasApp("no.such.game"));
        Cocos.launchApp("com.example.game");
        assertEquals(Intent.ACTION_MAIN, shadowOf(activity).getNextStartedActivity().getAction());
        Cocos.getApp("other.game");
        // getApp opens the store page with the referrer URL-encoded, so "=" becomes "%3D".
        assertEquals("market://details?id=other.game&referrer=utm_source%3Dcocos",
            shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Cocos.isNetworkConnected());
        Cocos.share();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        Cocos.rate();
        // rate opens a page for the game's own package id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.example.game"));
        Cocos.onPause();
        Cocos.onResume(activity);

        // Each tracking call is checked by the text of the toast it shows.
        assertEquals("more game", toast(Cocos::moreGame));
        assertEquals("track: c action: a label l value 3", toast(() -> Cocos.trackEvent("c", "a", "l", 3)));
        assertEquals("track: l action: a", toast(() -> Cocos.track("l", "a")));
        assertEquals("track screen: menu", toast(() -> Cocos.track("menu")));
        assertEquals("Umeng: setPlayerLevel : 4", toast(() -> Cocos.UM_setPlayerLevel(4)));
        assertEquals("Umeng: onEvent : e", toast(() -> Cocos.UM_onEvent("e")));
        assertEquals("Umeng: onEvent : e, label = l", toast(() -> Cocos.UM_onEvent("e", "l")));
        assertEquals("Umeng: onEvent : e, map = {k=v}", toast(() -> Cocos.UM_onEvent("e", Collections.singletonMap("k", "v"))));
        assertEquals("Umeng: onEventValue : e, value = 9", toast(() -> Cocos.UM_onEventValue("e", null, 9)));
        assertEquals("Umeng: onPageStart : p", toast(() -> Cocos.UM_onPageStart("p")));
        assertEquals("Umeng: onPageEnd : p", toast(() -> Cocos.UM_onPageEnd("p")));
        assertEquals("Umeng: startLevel : 1", toast(() -> Cocos.UM_startLevel("1")));
        assertEquals("Umeng: failLevel : 1", toast(() -> Cocos.UM_failLevel("1")));
        assertEquals("Umeng: finishLevel : 1", toast(() -> Cocos.UM_finishLevel("1")));
        assertEquals("Umeng: pay : money = 1.0, itemName = gem, number = 2, price = 0.5", toast(() -> Cocos.UM_pay(1, "gem", 2, 0.5)));
        assertEquals("Umeng: buy : itemName = gem, count = 2, price = 0.5", toast(() -> Cocos.UM_buy("gem", 2, 0.5)));
        assertEquals("Umeng: use : itemName = gem, number = 2, price = 0.5", toast(() -> Cocos.UM_use("gem", 2, 0.5)));
        assertEquals("Umeng: bonus : itemName = gem, number = 2, price = 0.5, trigger = 1", toast(() -> Cocos.UM_bonus("gem", 2, 0.5, 1)));
    }
}
