/*
 * Checks that each tracking and analytics call shows a toast with its arguments, and that
 * keepAlive, keepAliveWithMusic and stats each write one log line under a method tag. toast runs
 * the call, idles the main looper and returns the latest toast text, so each assertion sees the
 * toast of its own call.
 */
package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class TrackTest extends SdkTest {

    @Test
    public void trackingToastsTheValuesGiven() {
        assertEquals("track: c action: a label l value 3", toast(() -> track("c", "a", "l", 3)));
        assertEquals("track: c action: a", toast(() -> track("c", "a")));
        assertEquals("track screen: menu", toast(() -> track("menu")));
        // The extra map is rendered as key then value with a trailing space, so level 3 gives
        // "level3 ".
        assertEquals("track win extra: level3 ", toast(() -> track("win", Collections.singletonMap("level", 3))));
        assertEquals("Umeng: setPlayerLevel : 4", toast(() -> UM_setPlayerLevel(4)));
        assertEquals("Umeng: onEvent : e", toast(() -> UM_onEvent("e")));
        assertEquals("Umeng: onEvent : e, label = l", toast(() -> UM_onEvent("e", "l")));
        assertEquals("Umeng: onEvent : e, map = {k=v}", toast(() -> UM_onEvent("e", Collections.singletonMap("k", "v"))));
        // A null label is left out, and only the event and value are shown.
        assertEquals("Umeng: onEventValue : e, value = 9", toast(() -> UM_onEventValue("e", null, 9)));
        assertEquals("Umeng: onPageStart : p", toast(() -> UM_onPageStart("p")));
        assertEquals("Umeng: onPageEnd : p", toast(() -> UM_onPageEnd("p")));
        assertEquals("Umeng: startLevel : 1", toast(() -> UM_startLevel("1")));
        assertEquals("Umeng: failLevel : 1", toast(() -> UM_failLevel("1")));
        assertEquals("Umeng: finishLevel : 1", toast(() -> UM_finishLevel("1")));
        // The money argument 1 is expected to appear as 1.0.
        assertEquals("Umeng: pay : money = 1.0, itemName = gem, number = 2, price = 0.5", toast(() -> UM_pay(1, "gem", 2, 0.5)));
        assertEquals("Umeng: buy : itemName = gem, count = 2, price = 0.5", toast(() -> UM_buy("gem", 2, 0.5)));
        assertEquals("Umeng: use : itemName = gem, number = 2, price = 0.5", toast(() -> UM_use("gem", 2, 0.5)));
        assertEquals("Umeng: bonus : itemName = gem, number = 2, price = 0.5, trigger = 1", toast(() -> UM_bonus("gem", 2, 0.5, 1)));
        assertEquals("logFinishLevel 3", toast(() -> logFinishLevel("3")));
        assertEquals("logFinishAchievement a", toast(() -> logFinishAchievement("a")));
        assertEquals("logFinishTutorial t", toast(() -> logFinishTutorial("t")));
        assertEquals("user tag is vip", toast(() -> setUserTag("vip")));
        // The activity appears in the text through its toString.
        assertEquals("Umeng: onKill : " + activity, toast(() -> onKill(activity)));
        assertEquals("show icon ad with config i", toast(() -> showDeliciousIconAd(0, 0, 1, 1, "i")));
        assertEquals("close icon ad", toast(AndroidSdk::closeDeliciousIconAd));
        assertEquals("show banner ad with config b", toast(() -> showDeliciousBannerAd(0, 0, 1, 1, "b")));
        assertEquals("close banner ad", toast(AndroidSdk::closeDeliciousBannerAd));
        assertEquals("show delicious video ad with config v", toast(() -> showDeliciousVideoAd("v")));

        // These calls show no toast; their effect is checked in the log that Robolectric captures.
        keepAlive(activity, Object.class);
        keepAliveWithMusic(activity, true);
        stats();
        // Exactly one entry is expected per tag, and each tag includes the trailing colon.
        assertEquals(1, ShadowLog.getLogsForTag("method:stats:").size());
        assertEquals(1, ShadowLog.getLogsForTag("method:keepAliveWithMusic:").size());
        // keepAlive logs the class it was given through Class.toString, hence the "class " prefix.
        assertEquals("keepAlive called with class java.lang.Object", ShadowLog.getLogsForTag("method:keepAlive:").get(0).msg);
    }
}
