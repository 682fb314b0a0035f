/*
 * Checks the calls that send the player out of the game, each read back as the activity it
 * started, and the dialogs and toasts of alert, quit, more game and the GDPR reset.
 */
package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

public class ShareTest extends SdkTest {

    @Test
    public void shareRateLinksAndSupportLeaveTheGame() {
        share();
        // share wraps its send intent in a chooser; the inner intent travels as the chooser's
        // EXTRA_INTENT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.baidu.com", send.getStringExtra(Intent.EXTRA_TEXT));
        rateUs();
        assertEquals("market://details?id=com.example.game&referrer=utm_source%3Drate", started().getDataString());
        clickUrl("http://127.0.0.1/news");
        assertEquals("http://127.0.0.1/news", started().getDataString());
        support("help@example.com", "level 3");
        // The address goes into a mailto URI and the second argument into the extra text.
        Intent mail = started();
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("level 3", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing a given URL is expected to toast it; only the start of the text is checked.
        assertTrue(toast(() -> share("http://x")).startsWith("share http://x "));
    }

    @Test
    public void alertQuitMoreGameAndGdpr() {
        alert("Hi", "there");
        assertEquals("there", shadowOf(dialog()).getMessage().toString());
        onQuit();
        AlertDialog quit = dialog();
        assertEquals("Are you sure to exit?", shadowOf(quit).getMessage().toString());
        click(quit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(quit.isShowing());
        assertEquals("more game", toast(AndroidSdk::moreGame));
        resetGDPR();
        assertEquals("reset GDPR", shadowOf(dialog()).getMessage().toString());
        // Like the other has-checks, hasGDPR is expected to alternate between calls.
        assertNotEquals(hasGDPR(), hasGDPR());
    }
}
