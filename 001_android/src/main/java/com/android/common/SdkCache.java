/*
 * Stores files under an app-private and an external cache directory, naming each entry by the md5
 * of a logical name, and reads them back as bytes, text, bitmaps or parsed primitives. makeCache
 * keeps one instance per tag, each rooted in its own subdirectory. makeValid must run before any
 * path is built, since it sets both roots and the Context used for assets. cacheUrl records a url
 * in inQueueMap until its Request starts and in loadingMap while it runs, then streams the body
 * through cacheInputStream into a temporary file that is renamed into place. One AsyncExecutor,
 * created with 5 and shared by all instances, runs downloads and asyncTask work.
 */
package com.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.android.async.AsyncExecutor;
import com.android.network.Request;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SdkCache {


    /**
     * Default instance with an empty tag, so its files sit directly in the cache directory;
     * makeValid is not called here.
     */
    private final static SdkCache cache = new SdkCache("");

    public static SdkCache cache() {
        return cache;
    }

    private final static HashMap<String, SdkCache> MAP = new HashMap<>();
    /**
     * Synchronized on the class, as is the removal in destroy, so callers with the same tag share
     * one instance; a new one is made valid with SdkEnv.context() before it is stored.
     */
    public static synchronized SdkCache makeCache(String tag) {
        if(MAP.containsKey(tag)) {
            return MAP.get(tag);
        }
        SdkCache c = new SdkCache(tag);
        c.makeValid(SdkEnv.context());
        MAP.put(tag, c);
        return c;
    }

    private final static AsyncExecutor executor = new AsyncExecutor(5);

    /** the cache root directory */
    private String internalRoot;
    private String externalRoot;
    private final String root;
    private final String tag;

    /**
     * A non-empty tag becomes a subdirectory, e.g. tag "img" gives root "img/" appended after
     * SdkEnv.CACHE_DIR.
     */
    private SdkCache(String tag) {
        this.tag = tag;
        if(tag.length() > 0) {
            this.root = tag + "/";
        } else {
            this.root = "";
        }
    }

    public void makeValid(Context context) {
        this.context = context;
        internalRoot = context.getFilesDir() + SdkEnv.CACHE_DIR + root;

        makeValid(internalRoot);
        if (Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED)) {
            externalRoot = Environment.getExternalStorageDirectory() + SdkEnv.CACHE_DIR + root;
            makeValid(externalRoot);
        } else {
            // External names still use the two-level hashed layout from makeName, so even here one
            // name maps to different files for external true and false.
            externalRoot = internalRoot;
        }
        SdkLog.log("Cache#make valid: i: "+internalRoot+" e: "+externalRoot);
    }

    private void makeValid(String dir) {
        File f = new File(dir);
        if (!f.exists()) f.mkdirs();
        // A plain file occupying the directory path is deleted and replaced by a directory.
        if (!f.isDirectory()) {
            f.delete();
            f.mkdirs();
        }
    }

    /**
     * Removes both roots from disk and forgets the tag, so the next makeCache with this tag builds
     * a new instance; this object's roots still name the deleted directories.
     */
    public void destroy() {
        deleteFiles(internalRoot);
        deleteFiles(externalRoot);
        synchronized (SdkCache.class) {
            MAP.remove(tag);
        }
    }

    public String internalRoot() {
        return internalRoot;
    }

    public String externalRoot() {
        return externalRoot;
    }

    /**
     * Runs the external rm -r command and waits for it, so the tree is gone when this returns; a
     * missing path is skipped and failures are only printed.
     */
    public static void deleteFiles(final String filePath) {

        File f = new File(filePath);
        if(f.exists()) {
            String[] cmd = {"rm", "-r", filePath};
            try {
                Runtime rt = Runtime.getRuntime();
                Process proc = rt.exec(cmd);
                proc.waitFor();
            } catch(IOException|InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Make the file uri for file.
     *
     * @param name     the file name
     * @param external true: the file is saved or to be saved on the external storage.
     * @return the uri to read the file.
     */
    public String makeUri(String name, boolean external) {
        return "file://" + makeName(name, external);
    }

    /**
     * Make the absolute full file path for file.
     * <p>
     * Path = root + md5(name)
     * Root depends on the external/internal cache .
     * </p>
     *
     * @param name     the file name
     * @param external true: the file is saved or to be saved on the external storage.
     * @return the file path.
     */
    public String makeName(String name, boolean external) {
        // Internal entries sit flat under internalRoot; external ones use the first two characters
        // of the hash as a subfolder, e.g. a hash beginning "ab" becomes externalRoot + "ab/" +
        // the remaining characters.
        if(!external) {
            return internalRoot + SdkEnv.md5(name);
        }
        String hash = SdkEnv.md5(name);
        return externalRoot + hash.substring(0,2)+"/"+hash.substring(2);
    }

    /**
     * Execute the task in the thread pool.
     *
     * @see #executor
     */
    public void asyncTask(Runnable r) {
        executor.execute(r);
    }

    /**
     * Reads the asset in one call into a buffer sized by available() and returns false if fewer
     * bytes came back; a missing asset gives a null stream whose use throws and also ends in
     * false.
     */
    public boolean cacheAsset(Context context, String name, boolean external) {
        try (InputStream is = openAsset(context, name)) {
            byte[] buffer = new byte[is.available()];
            final int count = is.read(buffer);
            is.close();
            SdkLog.log("Cache#count " + count + " buf len " + buffer.length);
            if (count != buffer.length) return false;

            try (FileOutputStream fos = output(makeName(name, external))) {
                fos.write(buffer);
                // sync forces the bytes to storage before true is returned.
                fos.getFD().sync();
                fos.close();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Same copy as above but opens the asset through the Context stored by makeValid.
     */
    public boolean cacheAsset(String name, boolean external) {
        try (InputStream is = openAsset( name)) {

            byte[] buffer = new byte[is.available()];
            final int count = is.read(buffer);
            is.close();
            SdkLog.log("Cache#count " + count + " buf len " + buffer.length);
            if (count != buffer.length) return false;

            try (FileOutputStream fos = output(makeName(name, external))) {
                fos.write(buffer);
                fos.getFD().sync();
                fos.close();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * && binds tighter than ||, so this is true while the url is queued, or while its download
     * started under 180 seconds ago; e.g. started at second 1000, a check at 1179 gives true and
     * at 1180 false.
     */
    public boolean isLoading(String url) {
        return inQueueMap.containsKey(url) || loadingMap.containsKey(url) && (System.currentTimeMillis() / 1000 - loadingMap.get(url) < 180);

    }

    public interface CacheCallback {
        void onSuccess(int tag, String name);

        void onFailure(int tag);
    }

    /**
     * Urls given to the executor whose request has not started yet.
     */
    private ConcurrentHashMap<String, Boolean> inQueueMap = new ConcurrentHashMap<>();
    /**
     * Url to the start time of its download in whole seconds since the epoch, kept as an int.
     */
    private ConcurrentHashMap<String,Integer> loadingMap = new ConcurrentHashMap<>();

    public void cacheUrl(final int tag, final String url, final boolean external, final CacheCallback callback) {
        final String name = makeName(url, external);
        // Marked queued even when the file exists, so isLoading stays true until the executor task
        // runs the callback.
        inQueueMap.put(url, true);
        if(has(name)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    inQueueMap.remove(url);
                    callback.onSuccess(tag, name);
                }
            });
        } else {
            executor.execute(new Request(url) {
                @Override
                public void onStart() {
                    // Moving the url from queued to loading in one place keeps isLoading true
                    // across the switch.
                    loadingMap.put(url, (int)(System.currentTimeMillis()/1000));
                    inQueueMap.remove(url);
                }

                @Override
                public void onSuccess(HttpURLConnection connection) throws Exception {
                    // Passing the url as the name makes makeName resolve to the same path as name
                    // above.
                    if(cacheInputStream(url, connection.getInputStream(), external)) {
                        callback.onSuccess(tag, name);
                    } else {
                        callback.onFailure(tag);
                    }
                    loadingMap.remove(url);
                }

                @Override
                public void onFailure(int code, String content) {
                    loadingMap.remove(url);
                    super.onFailure(code, content);
                    callback.onFailure(tag);
                }

            });
        }
    }


    /**
     * Returns the target path at once; the file exists only after the download finishes, so
     * callers check has or isLoading. An already-cached url starts nothing.
     */
    public String cacheUrl(final String url, final boolean external) {
        String name = makeName(url, external);
        if(!has(name)) {
            inQueueMap.put(url, true);
            executor.execute(new Request(url) {
                @Override
                public void onStart() {
                    loadingMap.put(url, (int)(System.currentTimeMillis()/1000));
                    inQueueMap.remove(url);
                }

                @Override
                public void onSuccess(HttpURLConnection connection) throws Exception {
                    cacheInputStream(this.url, connection.getInputStream(), external);
                    loadingMap.remove(url);
                }

                @Override
                public void onFailure(int code, String content) {
                    super.onFailure(code, content);
                    loadingMap.remove(url);
                }

            });
        }
        return name;
    }


    public boolean cache(String name, byte[] buf, boolean external) {
        try (FileOutputStream fos = output(makeName(name, external))) {

            fos.write(buf);
            fos.getFD().sync();
            fos.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean cacheBitmap(String name, Bitmap bitmap, boolean external) {
        try (FileOutputStream fos = output(makeName(name, external))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.getFD().sync();
            fos.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes 8192-byte chunks to path + ".td", syncs, and only then renames onto the final path,
     * so has never sees a half-written file; the result is that of the rename.
     */
    public boolean cacheInputStream(String name, InputStream is, boolean external) {
        final int BUFFER = 8192;
        try {
            String path = makeName(name, external);

            String temp = path + ".td";
            try (FileOutputStream fos = output(temp)) {

                byte[] buffer = new byte[BUFFER];
                int count;
                do {

                    count = is.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    fos.write(buffer, 0, count);

                }
                while (true);
                fos.getFD().sync();
                fos.close();
            }

            return new File(temp).renameTo(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Creates the parent folder first, needed for the external hash subfolders that may not exist
     * yet.
     */
    private FileOutputStream output(String path) throws Exception {

        File file = new File(path);
        File folder = file.getParentFile();
        if(!folder.exists()) folder.mkdirs();
        return new FileOutputStream(file);
    }

    /**
     * Takes an already-built path, unlike has(name, external), which hashes a logical name.
     */
    private boolean has(String name) {
        File file = new File(name);
        return file.exists();
    }

    public boolean has(String name, boolean external) {
        File file = new File(makeName(name, external));
        return file.exists();
    }

    private Context context;

    /**
     * Open the cache file
     *
     * @param name the file name(path).
     * @return the input stream or null.
     */
    public FileInputStream openCache(String name, boolean external) {
        try {
            return new FileInputStream(makeName(name, external));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Open the asset file
     *
     * @param name the file name(path).
     * @return the input stream or null.
     */
    public InputStream openAsset(String name) {

        try {
            return context.getAssets().open(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Open the asset file
     *
     * @param name the file name(path).
     * @return the input stream or null.
     */
    public static InputStream openAsset(Context context, String name) {

        try {
            return context.getAssets().open(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String readText(String name, boolean asset, boolean external) {

        try {
            InputStream is;
            if(asset) {
                is = openAsset(name);
            } else {
                is = openCache(name, external);
            }
            try (InputStream in = is) {
                // One read into an available()-sized buffer, turned into text with the platform
                // default charset.
                byte[] buf = new byte[in.available()];
                in.read(buf);
                in.close();
                return new String(buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String readSecureText(String name, boolean asset, boolean external) {

        try {
            InputStream is;
            if(asset) {
                is = openAsset(name);
            } else {
                is = openCache(name, external);
            }
            try (InputStream in = is) {
                return decode(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Expects one signed seed byte, an int count of leading bytes to shift, an int payload length,
     * then the payload. Each of the first readAtStart bytes goes through the seed subtraction
     * below and later bytes are copied unchanged; e.g. seed 5, count 2, payload 70 71 72 gives 65
     * 66 72. The text uses the default charset and is trimmed.
     */
    private static String decode(InputStream is) throws Exception {

        DataInputStream in = new DataInputStream(is);
        int seed = in.readByte();

        int readAtStart = in.readInt();
        int original = in.readInt();

        byte[] toDecrypt = new byte[original];
        in.read(toDecrypt);

        byte[] ret = new byte[toDecrypt.length];
        int n = ret.length;
        int i = 0;
        while (i < n) {
            int tmp = toDecrypt[i];
            if (readAtStart-- > 0) {
                tmp = ((tmp + seed > 255 && tmp >= 128) ? tmp : tmp - seed);
            }
            ret[i] = (byte) tmp;
            i++;
        }
        in.close();
        return new String(ret).trim();
    }


    public static String readSecureText(InputStream is) {
        try {
            return decode(is);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap readBitmap(String name, Bitmap reuse, boolean external) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inBitmap is set from API 11; below that the passed bitmap is recycled instead, so
            // reuse must not be null there.
            if (Build.VERSION.SDK_INT >= 11) {
                options.inBitmap = reuse;
            } else {
                reuse.recycle();
            }
            // Any exception or Error, including running out of memory while decoding, yields null.
            return BitmapFactory.decodeFile(makeName(name, external), options);
        } catch (Exception | Error e) {
            return null;
        }
    }

    /**
     * Reads 1024-char chunks with the default charset until end of stream, then closes the reader
     * and with it the stream.
     */
    public static String readText(InputStream cin) {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(cin));

            StringBuilder builder = new StringBuilder();
            char[] chars = new char[1024];
            int count;

            while ((count = reader.read(chars)) != -1) {
                builder.append(chars, 0, count);
            }
            reader.close();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean delete(String name, boolean external) {
        return new File(makeName(name, external)).delete();
    }

    /**
     * Missing file, unreadable file (null text) and bad format all give def. Example:
     * saveObject("n", 5) writes "5", and getInt("n", 0) then returns 5.
     */
    public int getInt(String name, int def) {
        try {
            if(!has(name, false)) return def;
            return Integer.parseInt(readText(name, false, false));
        } catch(Exception ignore) {
            return def;
        }
    }

    public long getLong(String name, long def) {
        try {
            if(!has(name, false)) return def;
            return Long.parseLong(readText(name, false, false));
        } catch(Exception ignore) {
            return def;
        }
    }

    public float getFloat(String name, float def) {
        try {
            if(!has(name, false)) return def;
            return Float.parseFloat(readText(name, false, false));
        } catch(Exception ignore) {
            return def;
        }
    }

    public boolean getBoolean(String name, boolean def) {
        try {
            if(!has(name, false)) return def;
            return Boolean.parseBoolean(readText(name, false, false));
        } catch(Exception ignore) {
            return def;
        }
    }

    /**
     * A missing or unreadable file gives def; content is returned unparsed.
     */
    public String getString(String name, String def) {
        if(!has(name, false)) return def;
        String str = readText(name, false, false);
        return str == null ? def : str;
    }

    /**
     * Stores String.valueOf(object) in the internal cache for the get methods to parse; null
     * deletes the entry.
     */
    public void saveObject(String name, Object object) {
        if(object == null ) {
            deleteObject(name);
        } else {
            cache(name, String.valueOf(object).getBytes(), false);
        }
    }

    public boolean hasObject(String name) {
        return has(name, false);
    }

    public void deleteObject(String name) {
        delete(name, false);
    }

}
