/*
 * Checks the AndroidSdk cacheUrl forms against a LocalServer. The form without a tag returns the
 * cache path at once, while the download is still running. The tagged form and the listener form
 * report onSuccess with the cached name, or onFailure with the tag.
 */
package com.android.client;

import static com.android.client.AndroidSdk.*;
import static com.android.client.Ui.*;
import static org.junit.Assert.*;

import com.android.common.LocalServer;
import com.android.common.SdkCache;

import org.junit.Test;

import java.io.File;

public class UrlCacheTest extends SdkTest {

    @Test
    public void cacheUrlAnswersWithThePathOrTheListener() throws Exception {
        LocalServer server = new LocalServer();
        String slow = server.url("/slow.png");
        // The "slow" path makes the server wait 300 ms, so isCachingUrl is still true when the
        // path comes back.
        String path = cacheUrl(slow);
        assertEquals(SdkCache.cache().makeName(slow, true), path);
        assertTrue(isCachingUrl(slow));

        String icon = server.url("/icon.png");
        cacheUrl(7, icon);
        cacheUrl(8, server.url("/missing.png"));
        cacheUrl(icon, false, recorder);
        await(calls, 7);
        assertTrue(calls.contains("onSuccess[7, " + SdkCache.cache().makeName(icon, true) + "]"));
        assertTrue(calls.contains("onFailure[8]"));
        // The listener form has no tag, so it reports -1.
        assertTrue(calls.contains("onSuccess[-1, " + SdkCache.cache().makeName(icon, false) + "]"));
        assertEquals(path, cacheUrl(slow, true));
        // Polls for at most 100 × 10 ms, about one second, for the slow download to end before
        // checking that the file exists.
        for (int i = 0; i < 100 && isCachingUrl(slow); i++) {
            Thread.sleep(10);
        }
        assertTrue(new File(path).exists());
        server.stop();
    }
}
