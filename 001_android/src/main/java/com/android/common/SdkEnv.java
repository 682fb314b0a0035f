/*
 * Holds the sdk's Android environment: one static SdkEnv instance with the application context,
 * screen size, locale and package version, plus a weak reference to the current activity. onCreate
 * fills that state and onResume updates the activity, so onCreate must run before any method that
 * reads ENV.context, or that method fails on a null context. The helpers that open other apps all
 * go through start, which uses the current activity when it is still alive and otherwise the
 * application context. getUUID keeps one random id in SdkCache, so it stays the same across calls.
 */
package com.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * The Android environment of the sdk: the context, the current activity, the device and the app.
 */
public class SdkEnv {

    /** the cache folder, between the files dir and a cache's own folder */
    public static String CACHE_DIR = "/.cache/";

    private static final SdkEnv ENV = new SdkEnv();
    /**
     * Weak so that a finished activity can still be collected; before any activity is set, get()
     * returns null.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static int appId;

    public Context context;
    public int screenWidth;
    public int screenHeight;
    public String language;
    public String country;
    public int versionCode;
    public String versionName;
    public String packageName;

    public static void onCreate(Context context, String name, String cacheDir) {
        if (context instanceof Activity) {
            // A context that is not an Activity leaves the previous activity reference as it was.
            activity = new WeakReference<>((Activity) context);
        }
        // The application context is kept, not the given one, so that this static field does not
        // hold an Activity alive.
        ENV.context = context.getApplicationContext();
        // For example, cacheDir "img" makes CACHE_DIR "/img/".
        CACHE_DIR = "/" + cacheDir + "/";
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ENV.screenWidth = dm.widthPixels;
        ENV.screenHeight = dm.heightPixels;
        Locale locale = Locale.getDefault();
        ENV.language = locale.getLanguage();
        ENV.country = locale.getCountry();
        ENV.packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(ENV.packageName, 0);
            ENV.versionCode = info.versionCode;
            ENV.versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkCache.cache().makeValid(ENV.context);
    }

    public static void onResume(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static void setAppId(int id) {
        appId = id;
    }

    public static SdkEnv env() {
        return ENV;
    }

    public static Context context() {
        return ENV.context;
    }

    public static Activity getActivity() {
        return activity.get();
    }

    public static void post(Runnable r) {
        // Each call makes a Handler on the main looper, so r runs on the main thread whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelay(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public static int scaleDp2Px(int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dp * ENV.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int fixDp(int dp) {
        return scaleDp2Px(dp);
    }

    public static AlertDialog showDialog(Activity owner, View view) {
        AlertDialog dialog = new AlertDialog.Builder(owner, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            .setView(view).create();
        dialog.show();
        return dialog;
    }

    public static void toast(final String msg) {
        // Posting to the main thread lets toast be called from worker threads.
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ENV.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ENV.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x formats a negative byte as its unsigned value, so each byte gives exactly
                // two hex digits and the result has 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the encoding become unchecked here.
            throw new IllegalStateException(e);
        }
    }

    public static String getUUID() {
        String uuid = SdkCache.cache().getString("uuid", null);
        // Only the first call generates an id and stores it; later calls read the stored one.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SdkCache.cache().saveObject("uuid", uuid);
        }
        return uuid;
    }

    public static boolean hasApp(String pkg) {
        try {
            ENV.context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(String pkg) {
        Intent intent = ENV.context.getPackageManager().getLaunchIntentForPackage(pkg);
        // The intent is null when the package is missing or has no launcher activity, and then
        // nothing is started.
        if (intent != null) {
            start(intent);
        }
    }

    public static void openBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPlayStore(String pkg, String from) {
        openBrowser("market://details?id=" + pkg + "&referrer=utm_source%3D" + from);
    }

    public static void rateUs() {
        openPlayStore(ENV.packageName, "rate");
    }

    public static void share(String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        start(Intent.createChooser(send, null));
    }

    public static void support(String email, String extra) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)).putExtra(Intent.EXTRA_TEXT, extra));
    }

    /** starts an intent that leaves the game, from the current activity when there is one */
    private static void start(Intent intent) {
        try {
            Activity current = activity.get();
            if (current != null) {
                current.startActivity(intent);
            } else {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                ENV.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
