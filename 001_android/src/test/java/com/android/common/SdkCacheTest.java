/*
 * Exercises SdkCache.cache() after @Before sets up SdkEnv with the ".cache" directory. It covers
 * typed key values with defaults, files under the two roots that the boolean argument selects,
 * asset reads and copies, readSecureText, named caches from makeCache, and URL downloads. Download
 * callbacks are gathered in results, and await polls that list.
 */
package com.android.common;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkCacheTest {
    final SdkCache cache = SdkCache.cache();
    /**
     * Download callbacks can add entries from another thread while the test reads the list, which
     * is why it is copy-on-write.
     */
    final List<String> results = new CopyOnWriteArrayList<>();
    final SdkCache.CacheCallback callback = new SdkCache.CacheCallback() {
        public void onSuccess(int tag, String name) { results.add(tag + " " + name); }
        public void onFailure(int tag) { results.add(tag + " failed"); }
    };

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before each test; the roots it sets end in "/.cache/", as the makeCache check below
        // shows.
        SdkEnv.onCreate(app, "android", ".cache");
    }

    @Test
    public void keyValuesReadBackOrGiveTheDefault() {
        cache.saveObject("int", 42);
        cache.saveObject("long", 1L << 40);
        cache.saveObject("float", 1.5f);
        cache.saveObject("bool", true);
        cache.saveObject("string", "text");
        assertEquals(42, cache.getInt("int", 0));
        assertEquals(1L << 40, cache.getLong("long", 0));
        assertEquals(1.5f, cache.getFloat("float", 0), 0);
        assertTrue(cache.getBoolean("bool", false));
        assertEquals("text", cache.getString("string", null));
        assertTrue(cache.hasObject("int"));

        // A key saved as a String gives the numeric default rather than failing.
        assertEquals(-1, cache.getInt("string", -1));
        assertEquals(-1, cache.getLong("string", -1));
        assertEquals(-1, cache.getFloat("string", -1), 0);
        cache.deleteObject("int");
        assertFalse(cache.hasObject("int"));
        assertEquals(7, cache.getInt("int", 7));
        // Saving null clears the key, so the default comes back.
        cache.saveObject("string", null);
        assertEquals("none", cache.getString("string", "none"));
        assertTrue(cache.getBoolean("missing", true));
    }

    @Test
    public void filesAssetsAndSecureText() throws Exception {
        assertTrue(cache.cache("a.txt", "hello".getBytes(), false));
        assertTrue(cache.has("a.txt", false));
        // The boolean picks the root (true gives externalRoot, as cacheUrl shows below), so a file
        // written with false is not found under true.
        assertFalse(cache.has("a.txt", true));
        assertEquals('h', cache.openCache("a.txt", false).read());
        assertEquals("hello", cache.readText("a.txt", false, false));
        assertEquals("a\nb\n", SdkCache.readText(new ByteArrayInputStream("a\nb\n".getBytes())));
        assertTrue(cache.readText("raw/default.json", true, false).contains("\"appid\": 10086"));
        assertTrue(cache.cacheAsset("raw/default.json", true));
        // After cacheAsset copies the asset, reading the copy gives the same text as reading the
        // asset itself.
        assertEquals(cache.readText("raw/default.json", true, false), cache.readText("raw/default.json", false, true));
        assertTrue(cache.cacheBitmap("b.png", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), false));
        assertTrue(new File(cache.makeName("b.png", false)).length() > 0);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The bytes are 3, then the ints 2 and 4, then four text bytes whose first two are raised
        // by 3. readSecureText returns "seed", so those two come back lowered by 3.
        out.writeByte(3);
        out.writeInt(2);
        out.writeInt(4);
        out.write(new byte[]{'s' + 3, 'e' + 3, 'e', 'd'});
        cache.cache("secret", bytes.toByteArray(), false);
        assertEquals("seed", cache.readSecureText("secret", false, false));

        SdkCache level = SdkCache.makeCache("level1");
        // makeCache gives one instance per name until destroy. destroy deletes that cache's files,
        // and the next makeCache builds a new instance.
        assertSame(level, SdkCache.makeCache("level1"));
        assertTrue(level.internalRoot().endsWith("/.cache/level1/"));
        level.cache("map", "m".getBytes(), false);
        assertTrue(level.has("map", false));
        level.destroy();
        assertFalse(level.has("map", false));
        assertNotSame(level, SdkCache.makeCache("level1"));
    }

    @Test
    public void cacheUrlDownloadsOnceAndFailsOnA404OrADeadPort() throws Exception {
        LocalServer server = new LocalServer();
        String url = server.url("/a.png");
        cache.cacheUrl(1, url, false, callback);
        await(1);
        assertEquals("1 " + cache.makeName(url, false), results.get(0));
        // The cached file holds exactly the server's echo, and it is found by the URL because the
        // file name is made from it.
        assertEquals("GET /a.png ", cache.readText(url, false, false));
        cache.cacheUrl(2, url, false, callback);
        cache.cacheUrl(3, server.url("/missing"), true, callback);
        await(3);
        assertTrue(results.contains("2 " + cache.makeName(url, false)));
        assertTrue(results.contains("3 failed"));
        // Two hits, one for a.png and one for missing: the second request for a.png was served
        // from the cache.
        assertEquals(2, server.hits.get());
        server.stop();
        // The port is closed now, and "?again" makes a new name, so the download must connect and
        // fails.
        cache.cacheUrl(4, url + "?again", false, callback);
        await(4);
        assertEquals("4 failed", results.get(3));

        // With true, the name is returned at once (even with the server gone) and lies under
        // externalRoot.
        String name = cache.cacheUrl(url, true);
        assertEquals(cache.makeName(url, true), name);
        assertTrue(name.startsWith(cache.externalRoot()));

        // Yields 100 bytes of 'x', then throws, like a dropped connection.
        InputStream cutOff = new InputStream() {
            int sent;
            public int read() throws IOException {
                if (sent++ < 100) return 'x';
                throw new IOException("connection reset");
            }
        };
        assertFalse(cache.cacheInputStream("cut", cutOff, false));
        // The partial download goes to the file's name plus ".td". The loop checks that no open
        // descriptor in /proc/self/fd still points at it, and skips descriptors closed during the
        // scan.
        String temp = new File(cache.makeName("cut", false)).getName() + ".td";
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse("the broken download's file is left open", Files.readSymbolicLink(fd.toPath()).endsWith(temp));
            } catch (IOException closedMeanwhile) {
            }
        }
    }

    /**
     * Waits at most 500 × 10 ms, five seconds, and returns quietly, so a shortfall shows up in the
     * assertions that follow.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
        }
    }
}
