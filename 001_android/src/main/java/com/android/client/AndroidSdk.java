/*
 * A static facade that gives a host app one entry point for ads, payments, login and social calls,
 * analytics, URL caching and configuration, answering each call locally on the device. Ads appear
 * as plain views added to the current activity's decor view or as dialogs from SdkEnv.showDialog.
 * Payment and quit prompts are AlertDialogs, analytics calls show toasts, and several
 * "has"/"query" methods alternate or return fixed values. State is shared through static fields:
 * the application context, a weak reference to the current activity, the Builder listeners and the
 * DummyConfig. One of the onCreate overloads must run first, because it sets the activity
 * reference and config that almost every other method reads. UI work is handed to SdkEnv.post
 * rather than run on the caller's thread.
 */
package com.android.client;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so there is one shared state per process; a second onCreate overwrites
 * the activity reference, builder, listeners and config set by the first.
 */
public class AndroidSdk {
    /**
     * Application context, never an activity, set by both onCreate overloads; getBannerView and
     * peekNativeAdViewWithLayout build views from it.
     */
    private static Context context;
    /**
     * Single process-wide receiver for ad show and click events. Every ad display path calls it
     * directly, so it must be registered, by onCreate(Activity, Builder) or
     * registerAdEventListener, before any ad is shown; onCreate(Context) does not set it.
     */
    static AdEventListener adEventListener;

    /**
     * Replaces any earlier listener; the last registration wins.
     */
    public static void registerAdEventListener(AdEventListener listener) {
        adEventListener = listener;
    }

    /**
     * Collects optional listeners before initialization. onCreate copies the payment and
     * user-center listeners out of it, while the URL listener is read later through the stored
     * builder by cacheUrl(int, String).
     */
    public static class Builder {
        PaymentResultListener paymentResultListener;
        UserCenterListener userCenterListener;
        UrlListener urlListener;
        SdkResultListener sdkResultListener;
        AdEventListener adEventListener;

        /**
         * Each setter returns this so calls can be chained; a null argument simply leaves that
         * feature without callbacks.
         */
        public Builder setPaymentListener(PaymentResultListener listener) {
            this.paymentResultListener = listener;
            return this;
        }

        public Builder setUserCenterListener(UserCenterListener listener) {
            this.userCenterListener = listener;
            return this;
        }

        public Builder setUrlListener(UrlListener listener) {
            this.urlListener = listener;
            return this;
        }

        public Builder setSdkResultListener(SdkResultListener listener) {
            this.sdkResultListener = listener;
            return this;
        }

        public Builder setAdEventListener(AdEventListener listener) {
            this.adEventListener = listener;
            return this;
        }
    }

    /**
     * Initializes from an activity and notifies the builder's listeners in a fixed order:
     * payment-system-valid first, then server extra, then notification data, then onInitialized
     * last.
     */
    public static void onCreate(Activity activity, Builder builder) {
        // Debug logging is configured from the activity before any of the SdkLog calls below run.
        SdkLog.setDebug(activity);

        // Only the application context is kept strongly; the activity itself is held weakly so a
        // finished activity can still be collected.
        context = activity.getApplicationContext();
        activityWeakReference = new WeakReference<>(activity);
        // Stored statically because cacheUrl(int, String) looks up builder.urlListener long after
        // this method returns.
        AndroidSdk.builder = builder;
        // SdkEnv is initialized before setAppId and every later SdkEnv call are made on it.
        SdkEnv.onCreate(activity, "android", ".cache");
        config = new DummyConfig();
        // Integer.parseInt throws NumberFormatException if appId is not a decimal integer, which
        // aborts onCreate before any listener is notified.
        SdkEnv.setAppId(Integer.parseInt(config.appId));

        // With a null builder no listeners are copied and adEventListener keeps whatever value it
        // already had, which may be null.
        if (builder != null) {
            paymentResultListener = builder.paymentResultListener;
            userCenterListener = builder.userCenterListener;
            if (paymentResultListener != null) {
                // Fired at once, matching isPaymentValid, which always returns true.
                paymentResultListener.onPaymentSystemValid();
            }

            // Without a builder-supplied listener a default AdEventListener is registered, so the
            // ad methods always have a receiver after this branch.
            if (builder.adEventListener != null) {
                AndroidSdk.registerAdEventListener(builder.adEventListener);
            } else {
                AndroidSdk.registerAdEventListener(new AdEventListener());
            }
        }

        if (builder != null) {
            if (builder.sdkResultListener != null) {
                // The same config.data string is later returned by getExtraData.
                builder.sdkResultListener.onReceiveServerExtra(config.data);
            }

            // Launch-intent extras are flattened into a JSON object, one key per extra. For
            // example, extras a="1" and b=2 become {"a":"1","b":2}. A value that JSONObject.put
            // rejects throws JSONException; that key is skipped and the rest are kept, and an
            // extra whose value is null ends up with no key.
            if (builder.sdkResultListener != null) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    SdkLog.log("Debug:intent " + intent);
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        SdkLog.log("Debug:extra " + extras);
                        JSONObject o = new JSONObject();
                        for (String s : extras.keySet()) {
                            try {
                                o.put(s, extras.get(s));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        builder.sdkResultListener.onReceiveNotificationData(o.toString());
                    } else {
                        SdkLog.log("Debug:extra null");
                        // A missing extras bundle and a missing intent both send "{}", so the
                        // listener always receives parseable JSON from this branch.
                        builder.sdkResultListener.onReceiveNotificationData("{}");
                    }
                } else {
                    SdkLog.log("Debug:intent null");
                    builder.sdkResultListener.onReceiveNotificationData("{}");
                }
            }

            if (builder.sdkResultListener != null) {
                // Called last, so a listener can rely on server extra and notification data having
                // already been delivered.
                builder.sdkResultListener.onInitialized();
            }
        }
    }

    /**
     * Passes an empty Builder rather than null, which still registers a default AdEventListener.
     */
    public static void onCreate(Activity activity) {
        onCreate(activity, new Builder());
    }

    /**
     * Gate for most UI methods. It is false before initialization and once the held activity has
     * been garbage-collected; it is also false after onCreate(Context) until onResume supplies an
     * activity.
     */
    private static boolean valid() {
        return activityWeakReference != null && activityWeakReference.get() != null;
    }

    /**
     * Replaced on every onResume so it tracks the foreground activity. Many methods call get() on
     * it without a null check, so one of the onCreate overloads must run first.
     */
    static WeakReference<Activity> activityWeakReference;

    /**
     * Initializes without an activity. An empty weak reference is installed only if none exists,
     * so later get() calls return null instead of throwing, and an activity set earlier is kept.
     * Builder and listeners are left untouched, and SdkEnv.onCreate receives a different directory
     * argument than the activity overload.
     */
    public static void onCreate(Context context) {
        if (activityWeakReference == null) {
            activityWeakReference = new WeakReference<>(null);
        }
        AndroidSdk.context = context.getApplicationContext();
        SdkEnv.onCreate(context, "risesdk", ".cache");
        config = new DummyConfig();
        SdkEnv.setAppId(Integer.parseInt(config.appId));
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    /**
     * Decides whether this pause counts as leaving the app. BACK_HOME_AD_TIME is stamped by
     * showFullAd just before its dialog pauses the activity. If that happened 200 ms ago, delta is
     * 200, which is not over 500, so the ad's own pause is not counted. With the stamp at 0, delta
     * is the whole epoch time, so the pause counts.
     */
    public static void onPause() {
        double now = System.currentTimeMillis();
        double delta = now - BACK_HOME_AD_TIME;
        canShowBackHomeAd = delta > 500;
        if (canShowBackHomeAd) {
            // Clears the stamp so the next pause without a new full ad is judged against 0.
            BACK_HOME_AD_TIME = 0;
        }
    }

    /**
     * Refreshes the activity reference first, so calls made after resuming target the activity
     * that is now in front.
     */
    public static void onResume(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        SdkEnv.onResume(activity);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The flag is cleared on the first resume after a qualifying pause; this method does not
        // itself show an ad.
        if (canShowBackHomeAd && BACK_HOME_AD_TIME <= 0) {
            canShowBackHomeAd = false;
        }
    }

    /**
     * Same reference and SdkEnv refresh as onResume, but without the fade transition and without
     * touching the back-home flag.
     */
    public static void onResumeWithoutTransition(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        SdkEnv.onResume(activity);
    }

    public static void onDestroy() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean isNetworkConnected() {
        return SdkEnv.isNetworkConnected();
    }

    static boolean paid;
    /**
     * Flipped by every query call to alternate its result.
     */
    static boolean queried;
    /**
     * The toast currently on screen, kept so the next toast can cancel it.
     */
    static Toast toast;

    /**
     * Placement codes mapped to FrameLayout gravity by calculatePopWindowPos; any other value gets
     * no gravity bits.
     */
    public static final int POS_LEFT_TOP = 1;
    public static final int POS_LEFT_BOTTOM = 2;
    public static final int POS_CENTER_TOP = 3;
    public static final int POS_CENTER_BOTTOM = 4;
    public static final int POS_CENTER = 5;
    public static final int POS_RIGHT_TOP = 6;
    public static final int POS_RIGHT_BOTTOM = 7;

    /**
     * Shows the banner without an entry animation.
     */
    public static void showBanner(final String tag, final int pos) {
        showBanner(tag, pos, ANIMATE_NONE);
    }

    /**
     * Slide directions are chosen by equality after masking out ANIMATE_ROTATION, so only one
     * direction can apply, while rotation can be combined. ANIMATE_TOP | ANIMATE_ROTATION = 17
     * masks to 1 and slides from above, then rotates. ANIMATE_TOP | ANIMATE_LEFT = 5 matches no
     * case, so nothing slides.
     */
    public static final int ANIMATE_NONE = 0;
    public static final int ANIMATE_TOP = 1;
    public static final int ANIMATE_BOTTOM = 2;
    public static final int ANIMATE_LEFT = 4;
    public static final int ANIMATE_RIGHT = 8;
    public static final int ANIMATE_ROTATION = 16;

    /**
     * valid() is checked only when the call is made. The posted runnable runs later on the UI
     * thread, and _showBanner catches its own exceptions.
     */
    public static void showBanner(final String tag, final int pos, final int animate) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    SdkLog.log("AdMaster#show banner " + tag + " pos " + pos + " ani " + animate);
                    _showBanner(tag, pos, animate);
                }
            });
        }
    }

    /**
     * Lookup uses the fixed view tag "banner" that _showBanner sets, not the tag argument. Each
     * call removes at most one banner, whichever findViewWithTag returns first, and a toast is
     * queued before the removal.
     */
    public static void closeBanner(final String tag) {
        if (valid()) {
            toast("close banner");
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FrameLayout rootView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView()
                                .getRootView();
                        View v = rootView.findViewWithTag("banner");
                        if (v != null) {
                            rootView.removeView(v);
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only writes an error-level log entry; nothing is started and neither argument besides the
     * class is read.
     */
    public static void keepAlive(Context context, Class<?> activityClazz) {
        Log.e("method:keepAlive:", "keepAlive called with " + activityClazz);
    }

    public static void keepAliveWithMusic(Context context, boolean start) {
        Log.e("method:keepAliveWithMusic:", "keepAlive called with start ? " + start);
    }

    /**
     * Only logs; nothing is sent.
     */
    public static void stats() {
        Log.e("method:stats:", "self stats is sending....");
    }

    /**
     * Builds a detached banner: a RelativeLayout holding a green TextView whose height is
     * SdkEnv.scaleDp2Px(240). The caller must add it to a parent and later pass it to
     * destroyBannerView. Clicking it calls rateUs but, unlike _showBanner, reports no ad event.
     * Returns null when no activity is held.
     */
    public static View getBannerView(String tag) {
        if (valid()) {
            RelativeLayout rl = new RelativeLayout(context);

            rl.removeAllViews();
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, SdkEnv.scaleDp2Px(240));
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TextView textView = new TextView(activityWeakReference.get());
            textView.setBackgroundColor(Color.GREEN);
            textView.setLayoutParams(rllp);
            textView.setText("Banner AD: " + tag);
            textView.setTextSize(26);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rateUs();
                }
            });
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, SdkEnv.fixDp(8), 0, SdkEnv.fixDp(8));
            rl.addView(textView, rllp);
            return rl;
        }
        return null;
    }

    /**
     * Detaches the view from its parent; the tag is not used. A view with no parent makes
     * getParent() return null, and the resulting exception is printed and swallowed.
     */
    public static void destroyBannerView(String tag, View v) {
        try {
            ((ViewGroup) v.getParent()).removeView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean hasBanner;

    /**
     * Flips on every call regardless of tag: it starts false, so the first call returns true, the
     * second false, and so on.
     */
    public static boolean hasBanner(String tag) {
        hasBanner = !hasBanner;
        return hasBanner;
    }

    static boolean hasFull;

    /**
     * Same alternation as hasBanner, with its own flag.
     */
    public static boolean hasFull(String tag) {
        hasFull = !hasFull;
        return hasFull;
    }

    /**
     * Any non-null pos enables the flag and null disables it; the string itself is not stored. The
     * next onPause recomputes the flag and overrides this value.
     */
    public static void setBackHomeAd(String pos) {
        canShowBackHomeAd = pos != null;
    }

    /**
     * Returns a three-element array whose index 0 holds the FrameLayout gravity for pos; indices 1
     * and 2 are always 0. For example, POS_CENTER_BOTTOM gives CENTER_HORIZONTAL | BOTTOM. An
     * unknown pos leaves index 0 at Java's default 0.
     */
    private static int[] calculatePopWindowPos(final View contentView, final int pos) {
        final int windowPos[] = new int[3];
        final Context context = contentView.getContext();
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // MeasureSpec.UNSPECIFIED is itself a spec of size 0 in UNSPECIFIED mode, so the view
        // measures at its natural size; the getMeasured* calls below are only meaningful after
        // this.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int popHeight = contentView.getMeasuredHeight();
        final int popWidth = contentView.getMeasuredWidth();

        windowPos[1] = 0;
        windowPos[2] = 0;
        switch (pos) {
            case POS_LEFT_TOP:
                windowPos[0] = Gravity.LEFT | Gravity.TOP;
                break;
            case POS_LEFT_BOTTOM:
                windowPos[0] = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POS_RIGHT_TOP:
                windowPos[0] = Gravity.RIGHT | Gravity.TOP;
                break;
            case POS_RIGHT_BOTTOM:
                windowPos[0] = Gravity.RIGHT | Gravity.BOTTOM;
                break;

            case POS_CENTER_TOP:
                windowPos[0] = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case POS_CENTER_BOTTOM:
                windowPos[0] = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case POS_CENTER:
                windowPos[0] = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                break;
            default:
                break;
        }
        return windowPos;
    }

    /**
     * Runs on the UI thread through showBanner. It builds a green text banner, adds it to the
     * decor root with the gravity for pos, animates it in and reports the show. Each call adds a
     * new banner, so repeated calls stack views that closeBanner removes one at a time.
     */
    private static void _showBanner(final String tag, final int pos, final int animate) {
        try {
            RelativeLayout rl = new RelativeLayout(activityWeakReference.get());

            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TextView textView = new TextView(activityWeakReference.get());
            textView.setBackgroundColor(Color.GREEN);
            textView.setLayoutParams(rllp);
            textView.setText("Banner AD: " + tag);
            textView.setTextSize(26);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A click both opens the rating flow and reports a banner click to the global
                    // listener.
                    SdkEnv.rateUs();
                    adEventListener.onAdClicked(tag, "our", AdEventListener.AD_TYPE_BANNER);
                }
            });
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, SdkEnv.fixDp(8), 0, SdkEnv.fixDp(8));
            rl.addView(textView, rllp);

            // The decor root is cast to FrameLayout; a ClassCastException here is caught below and
            // no banner is added.
            FrameLayout decorView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView().getRootView();
            // Must match the literal closeBanner searches for.
            rl.setTag("banner");
            int[] windowPos = calculatePopWindowPos(rl, pos);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, windowPos[0]);
            decorView.addView(rl, lp);
            // Passing 0, 0 means the view settles at its laid-out position after any slide.
            animate(rl, animate, 0, 0);

            // Reported only after addView succeeded, because an exception earlier jumps straight
            // to the catch.
            adEventListener.onAdShow(tag, "our", AdEventListener.AD_TYPE_BANNER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the view at a start offset, then animates both translations back to 0. ANIMATE_BOTTOM
     * with a screen height of 1920 starts at translationY 1920 and slides up over 300 ms; left and
     * right slides take 1000 ms. With no direction the duration stays 0, so the translations
     * finish at once. The finalX/finalY values only seed the start offset on the axis that does
     * not slide.
     */
    private static void animate(final View v, int ani, int finalX, int finalY) {
        int x = finalX, y = finalY, duration = 0;
        switch (ani & ~ANIMATE_ROTATION) {
            case ANIMATE_TOP:
                x = finalX;
                y = -SdkEnv.env().screenHeight;
                duration = 300;
                break;
            case ANIMATE_BOTTOM:
                x = finalX;
                y = SdkEnv.env().screenHeight;
                duration = 300;
                break;
            case ANIMATE_LEFT:
                x = -SdkEnv.env().screenWidth;
                y = finalY;
                duration = 1000;
                break;
            case ANIMATE_RIGHT:
                x = SdkEnv.env().screenWidth;
                y = finalY;
                duration = 1000;
                break;
            default:
                break;
        }
        v.setTranslationX(x);
        v.setTranslationY(y);
        v.setRotationX(0);
        // One shared AnimatorSet, so starting a new animation cancels the previous one; a
        // cancelled view stays wherever its animation stopped.
        if (as != null) {
            as.cancel();
            as = null;
        }
        as = new AnimatorSet();
        ObjectAnimator transX = ObjectAnimator.ofFloat(v, "translationX", 0);
        ObjectAnimator transY = ObjectAnimator.ofFloat(v, "translationY", 0);
        transX.setDuration(duration);
        transY.setDuration(duration);
        ObjectAnimator rot = ObjectAnimator.ofFloat(v, "rotationX", 0);
        // Without the flag the rotation animator targets 0 from 0, so nothing visibly turns. With
        // it, the view spins to 360 degrees over 1000 ms.
        if ((ani & ANIMATE_ROTATION) != 0) {
            rot.setDuration(1000).setFloatValues(360);
        }
        // Both translations run together, and the rotation starts only after they finish.
        as.play(transX).with(transY).before(rot);
        as.start();
    }

    private static AnimatorSet as;

    /**
     * Wall-clock milliseconds of the last full-ad display, or 0 once onPause has cleared it;
     * compared against the current time in onPause.
     */
    private static double BACK_HOME_AD_TIME = 0;
    /**
     * Set by onPause and setBackHomeAd, cleared by onResume.
     */
    private static boolean canShowBackHomeAd = false;

    /**
     * Only shows a toast, and only while an activity is held.
     */
    public static void moreGame() {
        if (valid()) {
            toast("more game");
        }
    }

    /**
     * Suggested tag values for full ads; this class only puts the tag into dialog text and
     * listener calls, and does not branch on it.
     */
    public static final String FULL_TAG_START = "start";
    public static final String FULL_TAG_PAUSE = "pause";
    public static final String FULL_TAG_PASS_LEVEL = "passlevel";
    public static final String FULL_TAG_EXIT = "exit";
    public static final String FULL_TAG_CUSTOM = "custom";

    /**
     * Nothing is fetched: with an activity held, success is reported immediately and synchronously
     * on the caller's thread; otherwise onAdLoadFails is called. A null listener is allowed.
     */
    public static void loadFullAd(final String tag, final AdListener listener) {
        if (valid()) {
            toast("load full: " + tag);
            if (listener != null) {
                listener.onAdLoadSuccess();
            }
        } else if (listener != null) {
            listener.onAdLoadFails();
        }
    }

    /**
     * The timestamp is set inside the runnable, immediately before the dialog pauses the activity,
     * so that pause lands inside onPause's 500 ms window. Without an activity, onAdLoadFails is
     * reported instead.
     */
    public static void showFullAd(final String tag, final AdListener listener) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    BACK_HOME_AD_TIME = System.currentTimeMillis();
                    _showInterstitialDlg(tag, listener);
                }
            });
        } else {
            if (listener != null) {
                listener.onAdLoadFails();
            }
        }
    }

    public static void showFullAd(String tag) {
        showFullAd(tag, null);
    }

    /**
     * Shows a full-screen layout in a dialog. A tap on the background counts as an ad click and
     * notifies both the global and the per-call listener. The close button calls onAdClosed and
     * then cancels the dialog, whose cancel listener resumes the activity. A cancel that does not
     * come from the button resumes the activity without calling onAdClosed.
     */
    private static void _showInterstitialDlg(
            final String tag,
            final AdListener listener) {
        try {
            RelativeLayout layout = new RelativeLayout(activityWeakReference.get());
            layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            // Fixed background color string; Color.parseColor throws IllegalArgumentException for
            // a malformed value, which the outer catch would absorb.
            layout.setBackgroundColor(Color.parseColor("#2E1310"));
            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rateUs();
                    adEventListener.onAdClicked(tag, "our", AdEventListener.AD_TYPE_FULL);
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });

            // Close Button
            RelativeLayout.LayoutParams layoutParamsButtonOK = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsButtonOK.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Margins go through SdkEnv.fixDp, unlike the reward dialog, which uses raw pixel
            // values.
            layoutParamsButtonOK.rightMargin = SdkEnv.fixDp(20);
            layoutParamsButtonOK.topMargin = SdkEnv.fixDp(20);
            Button closeBtn = new Button(activityWeakReference.get());
            closeBtn.setLayoutParams(layoutParamsButtonOK);
            closeBtn.setTextSize(18);
            closeBtn.setText("close");
            closeBtn.setTextColor(Color.WHITE);
            layout.addView(closeBtn);

            // Hints
            RelativeLayout.LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsButtontext.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParamsButtontext.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView label = new TextView(activityWeakReference.get());
            label.setLayoutParams(layoutParamsButtontext);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(18);
            label.setText("Interstitail AD Test: " + tag);
            label.setTextColor(Color.WHITE);
            layout.addView(label);
            // This second setText replaces the first, so the label shows the tag on one line and
            // the caption below it.
            label.setText(tag + "\n" + "Interstitail AD Test");
            // The dialog is created before the close handlers are attached, because both handlers
            // need the dlg reference.
            final Dialog dlg = SdkEnv.showDialog(activityWeakReference.get(), layout);


            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    dlg.cancel();
                }
            });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resumeActivity();
                }
            });

            // The show event is reported only if building and showing the dialog did not throw.
            adEventListener.onAdShow(tag, "our", AdEventListener.AD_TYPE_FULL);

            // Pauses the activity after the dialog is up; resumeActivity in the cancel listener is
            // its counterpart.
            pauseActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast and the reset of hasRewardAd happen even without an activity; in that case no
     * listener callback is made at all. A shown reward dialog never grants a reward: cancelling it
     * always reports onAdReward(false) and then onAdClosed.
     */
    public static void showRewardAd(final String tag, final AdListener listener) {
        toast("show reward ad: " + tag);
        // Makes the next hasRewardAd call return false exactly once, for example false right after
        // this call and true on the call after that.
        hasRewardAd = false;
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        RelativeLayout freeLayout = new RelativeLayout(activityWeakReference.get());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        freeLayout.setLayoutParams(layoutParams);
                        freeLayout.setBackgroundColor(Color.parseColor("#2E1310"));

                        // Close Button
                        RelativeLayout.LayoutParams layoutParamsbuttonclose = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsbuttonclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // Raw pixel margins, not passed through SdkEnv.fixDp.
                        layoutParamsbuttonclose.rightMargin = 20;
                        layoutParamsbuttonclose.topMargin = 20;
                        Button buttonclose = new Button(activityWeakReference.get());
                        buttonclose.setLayoutParams(layoutParamsbuttonclose);
                        buttonclose.setTextSize(18);
                        buttonclose.setGravity(Gravity.CENTER);
                        buttonclose.setText("close");
                        buttonclose.setTextColor(Color.WHITE);
                        freeLayout.addView(buttonclose);

                        // Hints
                        RelativeLayout.LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsButtontext.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParamsButtontext.addRule(RelativeLayout.CENTER_VERTICAL);
                        TextView buttontext = new TextView(activityWeakReference.get());
                        buttontext.setLayoutParams(layoutParamsButtontext);
                        buttontext.setTextSize(18);
                        buttontext.setText("Free Coin AD Test: " + tag);
                        buttontext.setTextColor(Color.WHITE);
                        freeLayout.addView(buttontext);

                        final AlertDialog dialog = SdkEnv.showDialog(activityWeakReference.get(), freeLayout);
                        buttonclose.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dialog.cancel();
                            }
                        });

                        // Covers the close button and any other cancel route, so the per-call
                        // listener always hears a reward of false and a close.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null) {
                                    listener.onAdReward(false);
                                    listener.onAdClosed();
                                }
                                resumeActivity();
                            }
                        });

                        // A background tap reports a video-ad click only to the global listener;
                        // the per-call listener is not told.
                        freeLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                SdkEnv.rateUs();
                                adEventListener.onAdClicked(tag, "our", AdEventListener.AD_TYPE_VIDEO);
                            }
                        });

                        adEventListener.onAdShow(tag, "our", AdEventListener.AD_TYPE_VIDEO);
                        pauseActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Calls the activity's onPause through reflection, because the method is protected on
     * Activity, so setAccessible is required. Method.invoke dispatches virtually, so an override
     * in the app's activity subclass runs. Any failure, including an exception thrown inside that
     * override and wrapped by invoke, is printed and swallowed.
     */
    private static void pauseActivity() {
        if (activityWeakReference.get() != null) {
            try {
                Method m = Activity.class.getDeclaredMethod("onPause");
                m.setAccessible(true);
                m.invoke(activityWeakReference.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reflective counterpart of pauseActivity; it runs the activity's onResume override in the
     * same way.
     */
    private static void resumeActivity() {
        if (activityWeakReference.get() != null) {
            try {
                Method m = Activity.class.getDeclaredMethod("onResume");
                m.setAccessible(true);
                m.invoke(activityWeakReference.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only shows the tag in a toast.
     */
    public static void setUserTag(String param) {
        toast("user tag is " + param);
    }

    /**
     * The position and size arguments are not used; only the config string reaches the toast.
     */
    public static void showDeliciousIconAd(int x, int y, int w, int h, String config) {
        toast("show icon ad with config " + config);
    }

    /**
     * Fixed true, as are the other hasDelicious methods below; the matching show and close methods
     * only queue toasts.
     */
    public static boolean hasDeliciousIconAd() {
        return true;
    }

    public static void closeDeliciousIconAd() {
        toast("close icon ad");
    }

    public static void showDeliciousBannerAd(int x, int y, int w, int h, String config) {
        toast("show banner ad with config " + config);
    }

    public static boolean hasDeliciousBannerAd() {
        return true;
    }

    public static void closeDeliciousBannerAd() {
        toast("close banner ad");
    }

    public static boolean hasDeliciousVideoAd() {
        return true;
    }

    public static void showDeliciousVideoAd(String config) {
        toast("show delicious video ad with config " + config);
    }

    public static boolean hasDeliciousAd() {
        return true;
    }

    /**
     * Starts true; showRewardAd sets it false so that exactly one following query reports no
     * reward ad.
     */
    static boolean hasRewardAd = true;

    /**
     * Consumes the false state: returns false once and resets to true, so the next call returns
     * true.
     */
    public static boolean hasRewardAd(String tag) {
        if (!hasRewardAd) {
            hasRewardAd = true;
            return false;
        }
        return true;
    }

    private static boolean hasNative;

    /**
     * Behavior codes accepted by the scroll-view methods; none of the methods in this class read
     * their behavior or hideBehavior argument.
     */
    public static final int HIDE_BEHAVIOR_AUTO_HIDE = 1;
    public static final int HIDE_BEHAVIOR_HIDDEN = 2;
    public static final int HIDE_BEHAVIOR_NO_HIDE = 0;

    /**
     * Alternates per call across all tags, starting with true.
     */
    public static boolean hasNativeAd(String tag) {
        hasNative = !hasNative;
        return hasNative;
    }

    public static int getDefaultNativeLayoutId(boolean large) {
        return 0;
    }

    /**
     * Always returns null; the toast appears only while an activity is held.
     */
    public static View peekNativeAdView(String tag, ClientNativeAd.NativeAdClickListener listener) {
        if (valid()) {
            toast("peek single native " + tag);
        }
        return null;
    }

    /**
     * Inflates the layout into a FrameLayout built from the application context, so it is gated on
     * context rather than valid() and works after onCreate(Context). It fills children found by
     * tag with fixed demo content, wires the action click, and moves the root's margins onto the
     * container. A TextView tagged "ad_action" is required; the other tagged children are
     * optional. Nothing here is wrapped in try.
     */
    public static View peekNativeAdViewWithLayout(String tag, int layout, final ClientNativeAd.NativeAdClickListener listener) {
        if (context != null) {
            FrameLayout container = new FrameLayout(context);
            // Inflating against the container with attachToRoot false still gives the root
            // FrameLayout params built from its XML attributes, which the margin cast below relies
            // on.
            View v = LayoutInflater.from(context).inflate(layout, container, false);
            {
                ((TextView) v.findViewWithTag("ad_action")).setText("Install");
                // When present, "ad_image" and "ad_choices" must be ViewGroups, "ad_icon" an
                // ImageView and "ad_rate" a RatingBar; any other type throws ClassCastException to
                // the caller.
                ViewGroup image = (ViewGroup) v.findViewWithTag("ad_image");
                if (image != null) {
                    image.setBackgroundColor(0x88000000);
                }
                ImageView icon = (ImageView) v.findViewWithTag("ad_icon");
                if (icon != null) {
                    icon.setBackgroundColor(0x88000000);
                }
                TextView title = (TextView) v.findViewWithTag("ad_title");
                if (title != null) {
                    title.setText("This is demo title");
                }
                TextView subtitle = (TextView) v.findViewWithTag("ad_subtitle");
                if (subtitle != null) {
                    subtitle.setText("This is demo sub title");
                }
                ViewGroup choices = (ViewGroup) v.findViewWithTag("ad_choices");
                if (choices != null) {
                    choices.setBackgroundColor(0x88000000);
                }
                TextView desc = (TextView) v.findViewWithTag("ad_desc");
                if (desc != null) {
                    desc.setText("This is demo ad description");
                }
                RatingBar rateView = (RatingBar) v.findViewWithTag("ad_rate");
                if (rateView != null) {
                    rateView.setRating(4.8f);
                }
            }
            v.findViewWithTag("ad_action").setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rateUs();
                    if (listener != null) {
                        // The click listener receives null, not an ad object.
                        listener.onNativeAdClicked(null);
                    }
                }
            });

            {
                // The container adopts the root's padding.
                container.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                ViewGroup.MarginLayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // lp2 carries the root's XML margins. For example, a root with a 16 px margin on
                // each side ends up 16 px inside the container on each side.
                lp2.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                lp.topMargin = 0;
                lp.leftMargin = 0;
                v.setLayoutParams(lp);
                container.addView(v, lp2);
            }
            return container;
        }
        return null;
    }

    public static View peekNativeAdScrollView(String tag, int behavior, ClientNativeAd.NativeAdClickListener listener) {
        if (valid()) {
            toast("peek native " + tag);
        }
        return null;
    }

    public static View peekNativeAdScrollView(String tag, int behavior, ClientNativeAd.NativeAdClickListener listener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        if (valid()) {
            toast("peek native " + tag);
        }
        return null;
    }

    /**
     * Delegates to the single-layout builder with pageLayout; tag is passed on, while behavior and
     * scrollListener are not.
     */
    public static View peekNativeAdScrollViewWithLayout(String tag, int behavior, int pageLayout, ClientNativeAd.NativeAdClickListener listener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        return peekNativeAdViewWithLayout(tag, pageLayout, listener);
    }

    /**
     * Always returns null; none of the layout arguments are used.
     */
    public static View peekNativeAdScrollViewWithLayout(final String tag, int behavior, final int pageLayout, final int scrollLayout, final ClientNativeAd.NativeAdClickListener listener, ClientNativeAd.NativeAdScrollListener scrollListener) {
        if (valid()) {
            toast("peek native with layout " + tag);
        }
        return null;
    }

    /**
     * Runs up to three device-specific notch probes in order, two by reflection and one by system
     * feature. A reflective probe that finds its class returns that class's answer, even false,
     * without trying the rest. A probe that fails is printed and the next one runs. Returns false
     * if none of them answers.
     */
    public static boolean hasNotch() {
        final Context context = SdkEnv.context();
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null) {
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The class object is passed as the receiver, which Method.invoke ignores for
                // static methods; a null result fails the boolean unboxing, is caught, and moves
                // on to the next probe.
                return (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        try {
            // A package-manager feature flag; if the flag is absent, the next probe runs.
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                return true;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            if (FtFeature != null) {
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                int NOTCH_IN_SCREEN_VOIO = 0x00000020;
                return (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Adds a 170 dp tall "native ad" button across the decor view, with its top edge at yPercent
     * of the screen height. With a height of 1920 and yPercent 33, the margin is 33 × 19.2 =
     * 633.6, truncated to 633 px. Dividing by 100.0f keeps the fraction; integer division would
     * give 33 × 19 = 627.
     */
    public static void showNativeAdScrollView(final String tag, final int hideBehavior, final int yPercent) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may be gone between posting and running.
                    if (valid()) {
                        Button v = new Button(activityWeakReference.get());
                        v.setText("native ad");
                        if (v != null) {
                            FrameLayout decorView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView();
                            View native_scroll = decorView.findViewWithTag("native_scroll_" + tag);
                            // Any earlier view with the same tag is removed first, so each tag has
                            // at most one scroll view.
                            if (native_scroll != null) {
                                decorView.removeView(native_scroll);
                            }
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SdkEnv.fixDp(170));
                            lp.topMargin = (int) (yPercent * (SdkEnv.env().screenHeight / 100.0f));
                            v.setTag("native_scroll_" + tag);
                            decorView.addView(v, lp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fixed empty JSON object; no prices are known.
     */
    public static String getPrices() {
        return "{}";
    }

    /**
     * Fixed JSON returned by showNativeAd, with icon, title, desc, image, choices and action keys.
     */
    private static final String NATIVE_AD_DATA = "{\"icon\":\"http://pic.2265.com/upload/2017-5/2017561732284746.png\", \"title\":\"This is Demo Native\", \"desc\":\"This is demo description very loooooooooooooonoooooooooooooooooooooooooooooooooooong\", \"image\":\"http://s.go2yd.com/b/id1gj3mm_5200d1d1.jpg\", \"choices\":\"http://www.baidu.com\", \"action\":\"Install Now\"}";

    /**
     * Returns the fixed JSON immediately, while the view is added later on the UI thread, so a
     * caller cannot assume the view exists when this returns. The view is 100 × 80 px and tagged
     * "native_" plus the tag. Repeated calls add duplicates with the same tag, and closeNativeAd
     * removes one per call. Returns null without an activity.
     */
    public static String showNativeAd(final String tag) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    TextView v = new TextView(SdkEnv.context());
                    v.setText("NativeAD");
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PT, 5);
                    v.setTag("native_" + tag);
                    v.setGravity(Gravity.CENTER);
                    v.setBackgroundColor(0xaa000000);
                    ViewGroup decorView = (ViewGroup) activityWeakReference.get().getWindow().getDecorView();
                    decorView.addView(v, 100, 80);
                }
            });

            return NATIVE_AD_DATA;
        }
        return null;
    }

    /**
     * valid() is checked only before posting; the runnable dereferences the activity without
     * checking again.
     */
    public static void closeNativeAd(final String tag) {
        if (!valid()) return;
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup decorView = (ViewGroup) activityWeakReference.get().getWindow().getDecorView();
                View v = decorView.findViewWithTag("native_" + tag);
                if (v != null) {
                    decorView.removeView(v);
                }
            }
        });
    }

    /**
     * Opens a fixed URL in the browser, then queues removal of this tag's native view.
     */
    public static void clickNativeAd(String tag) {
        clickUrl("http://www.baidu.com");
        closeNativeAd(tag);
    }

    public static void clickUrl(String url) {
        SdkEnv.openBrowser(url);
    }

    /**
     * Inflates synchronously and reports through loadListener, which must be non-null because
     * every path calls it. With a null root, the inflated root's XML layout params are not
     * created, so the caller supplies them when adding the view. Inflation errors are reported as
     * onNativeAdLoadFails.
     */
    public static void loadNativeAd(
            String tag, final int layoutId,
            final ClientNativeAd.NativeAdLoadListener loadListener) {
        if (valid()) {
            try {
                View inflate = LayoutInflater.from(activityWeakReference.get()).inflate(layoutId, null, false);
                loadListener.onNativeAdLoadSuccess(inflate);
            } catch (Exception e) {
                e.printStackTrace();
                loadListener.onNativeAdLoadFails();
            }
        } else {
            loadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Hands the same view back as a fresh load; nothing is refreshed.
     */
    public static void reLoadNativeAd(
            String tag, View v,
            final ClientNativeAd.NativeAdLoadListener loadListener) {
        if (valid()) {
            loadListener.onNativeAdLoadSuccess(v);
        } else {
            loadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Same as the two-argument load, but a tap anywhere on the root reports a click with a null
     * ad; clickListener may be null.
     */
    public static void loadNativeAd(String tag, final int layoutId,
            final ClientNativeAd.NativeAdLoadListener loadListener,
            final ClientNativeAd.NativeAdClickListener clickListener) {
        if (valid()) {
            try {
                View inflate = LayoutInflater.from(activityWeakReference.get()).inflate(layoutId, null, false);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onNativeAdClicked(null);
                        }
                    }
                });
                loadListener.onNativeAdLoadSuccess(inflate);
            } catch (Exception e) {
                e.printStackTrace();
                loadListener.onNativeAdLoadFails();
            }
        } else {
            loadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Replaces any existing click listener on v before returning it as loaded.
     */
    public static void reLoadNativeAd(String tag, View v,
            final ClientNativeAd.NativeAdLoadListener loadListener,
            final ClientNativeAd.NativeAdClickListener clickListener) {
        if (valid()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onNativeAdClicked(null);
                    }
                }
            });
            loadListener.onNativeAdLoadSuccess(v);
        } else {
            loadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Counterpart of showNativeAdScrollView: removes the view tagged "native_scroll_" plus the
     * tag, if one exists.
     */
    public static void hideNativeAdScrollView(final String tag) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    if (valid()) {
                        FrameLayout decorView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView();
                        View native_scroll = decorView.findViewWithTag("native_scroll_" + tag);
                        if (native_scroll != null) {
                            decorView.removeView(native_scroll);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only shows a toast; the view is not detached.
     */
    public static void destroyNativeAdView(String tag, View v) {
        if (valid()) {
            toast("destroy native view ");
        }
    }

    /**
     * Only shows the tracked values in a toast while an activity is held.
     */
    public static void track(String category, String action, String label, int value) {
        if (valid()) {
            toast("track: " + category + " action: " + action + " label " + label + " value " + value);
        }
    }

    public static void track(String category, String action) {
        if (valid()) {
            toast("track: " + category + " action: " + action);
        }
    }

    /**
     * extra must be non-null. Each entry is appended as key, value and a space with no separator
     * between key and value, so {"lvl":3} becomes "lvl3 ".
     */
    public static void track(String event, Map<String, Object> extra) {
        if (valid()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> data : extra.entrySet()) {
                sb.append(data.getKey()).append(data.getValue()).append(" ");
            }
            toast("track " + event + " extra: " + sb.toString());
        }
    }

    public static void track(String screenName) {
        if (valid()) {
            toast("track screen: " + screenName);
        }
    }

    /**
     * Fixed true, consistent with onPaymentSystemValid in onCreate.
     */
    public static boolean isPaymentValid() {
        return true;
    }

    /**
     * A new, default SKUDetail regardless of billType.
     */
    public static SKUDetail getSKUDetail(int billType) {
        return new SKUDetail();
    }

    /**
     * Asks through a dialog that maps Yes, Try Failure and No to success, fail and canceled for
     * billType. Because the dialog is not cancelable, the back key cannot close it, so only one of
     * those three buttons can end it. The listener may be null, in which case the choice is
     * dropped.
     */
    public static void pay(final int billType, final PaymentResultListener paymentListener) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ad = new AlertDialog.Builder(activityWeakReference.get()).setTitle("Pay")
                        .setMessage("Pay : " + billType).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (paymentListener != null) {
                                    paymentListener.onPaymentSuccess(billType);
                                }
                            }
                        }).setNeutralButton("Try Failure", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (paymentListener != null) {
                                    paymentListener.onPaymentFail(billType);
                                }
                            }
                        }).setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (paymentListener != null) {
                                    paymentListener.onPaymentCanceled(billType);
                                }
                            }
                        });
                ad.show();
            }
        });
    }

    /**
     * Uses the payment listener copied from the builder in onCreate, which is null if no builder
     * or listener was given.
     */
    public static void pay(int billType) {
        pay(billType, paymentResultListener);
    }

    /**
     * Answers synchronously and alternates: the first call reports onPaymentFail, the second
     * onPaymentSuccess, and so on. The flip happens even when the listener is null.
     */
    public static void query(int billType, PaymentResultListener paymentResultListener) {
        toast("query....");
        if (queried) {
            if (paymentResultListener != null) {
                paymentResultListener.onPaymentSuccess(billType);
            }
        } else {
            if (paymentResultListener != null) {
                paymentResultListener.onPaymentFail(billType);
            }
        }
        queried = !queried;
    }

    public static void query(int billType) {
        query(billType, paymentResultListener);
    }

    public static void share() {
        SdkEnv.share("http://www.baidu.com");
    }

    /**
     * Hands the URL to Unity3dPlayerActivity.launchUserCenter with the share type, using the
     * SdkEnv context.
     */
    public static void share(String url) {
        Unity3dPlayerActivity.launchUserCenter(SdkEnv.context(), Unity3dPlayerActivity.TYPE_SHARE, url);
    }

    /**
     * Reports success without reading the bitmap.
     */
    public static boolean shareBitmap(Bitmap bitmap) {
        return true;
    }

    /**
     * Only checks that the file decodes. decodeFile returns null for a missing or undecodable
     * file, so recycle throws, the exception is caught and false is returned. A decodable file is
     * freed at once and true is returned.
     */
    public static boolean shareBitmap(String imagePath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            bitmap.recycle();
            return true;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void rateUs() {
        SdkEnv.rateUs();
    }

    /**
     * The score is not used; this behaves like rateUs().
     */
    public static void rateUs(float score) {
        SdkEnv.rateUs();
    }

    /**
     * Posted to the UI thread. Any toast still showing is cancelled first, so rapid calls leave
     * only the latest message visible. Exceptions and errors are caught.
     */
    static void toast(final String msg) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(activityWeakReference.get(), msg, Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the config set by onCreate; onCreate must have run first.
     */
    public static String getExtraData() {
        return config.data;
    }

    /**
     * YES calls System.exit(0), which ends the process at once without activity lifecycle
     * callbacks; CANCEL only dismisses the dialog.
     */
    public static void onQuit() {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder quitDlg = new AlertDialog.Builder(activityWeakReference.get());
                    quitDlg.setTitle("EXIT").setMessage("Are you sure to exit?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    quitDlg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copied from the builder in onCreate(Activity, Builder); used by the no-listener pay and
     * query overloads.
     */
    static PaymentResultListener paymentResultListener;
    /**
     * Receives login, friends, invite, challenge and like results.
     */
    static UserCenterListener userCenterListener;
    /**
     * Kept for the later URL-listener lookup in cacheUrl(int, String).
     */
    static Builder builder;
    static boolean isLogin;

    /**
     * Always succeeds. The flag is set before the listener is called, so isLogin() reads true from
     * inside the callback, and friends() queues its own toast.
     */
    public static void login() {
        isLogin = true;
        toast("login");
        if (userCenterListener != null) {
            userCenterListener.onReceiveLoginResult(true);
            userCenterListener.onReceiveFriends(friends());
        }
    }

    /**
     * No listener is told about the logout.
     */
    public static void logout() {
        toast("logout");
        isLogin = false;
    }

    /**
     * Also queues a toast each time it is queried.
     */
    public static boolean isLogin() {
        toast("islogin " + isLogin);
        return isLogin;
    }

    public static void invite() {
        toast("invite");
        if (userCenterListener != null) {
            userCenterListener.onReceiveInviteResult(true);
        }
    }

    /**
     * The listener gets (int)(Math.random() * 10), which lies in 0..9 because Math.random is below
     * 1. The result is delivered even without an activity; only the toast depends on valid().
     */
    public static void challenge(String title, String message) {
        if (valid()) toast("challenge: " + title + "\n" + message);
        if (userCenterListener != null) {
            userCenterListener.onReceiveChallengeResult((int) (Math.random() * 10));
        }
    }

    /**
     * Builds the JSON by String.format with %s, so the values are not JSON-escaped; the picture
     * path is placed under Environment.getDataDirectory().
     */
    public static String me() {
        String me = "{\"id\":\"%s\", \"name\":\"%s\", \"picture\":\"%s\"}";
        me = String.format(me,
                "0000000000000000", "Me is me", Environment.getDataDirectory() + "/empty_not_exists");
        toast(me);
        return me;
    }

    /**
     * mes is declared as Object[], so it becomes the varargs array itself and fills the four %s
     * slots in order, producing a JSON array of four objects. The me variable is reused to hold
     * the result.
     */
    public static String friends() {
        String friends = "[%s, %s, %s, %s]";
        String me = "{\"id\":\"%s\", \"name\":\"%s\", \"picture\":\"%s\"}";
        Object mes[] = new Object[]{
                String.format(me,
                        "0000000000000001", "Friend 1", Environment.getDataDirectory() + "/empty_not_exists_1"),
                String.format(me,
                        "0000000000000002", "Friend 2", Environment.getDataDirectory() + "/empty_not_exists_2"),
                String.format(me,
                        "0000000000000003", "Friend 3", Environment.getDataDirectory() + "/empty_not_exists_3"),
                String.format(me,
                        "0000000000000004", "Friend 4", Environment.getDataDirectory() + "/empty_not_exists_4")
        };
        me = String.format(friends, mes);
        toast(me);
        return me;
    }

    public static void like() {
        toast("like");
        if (userCenterListener != null) {
            userCenterListener.onReceiveLikeResult(true);
        }
    }

    /**
     * The tagged view must exist and be a TextView; otherwise the exception reaches the caller,
     * and in showNativeBanner_ nothing catches it.
     */
    private static void setNativeText(View container, String tag, String content) {
        ((TextView) container.findViewWithTag(tag)).setText(content);
    }

    /**
     * An ImageView gets a drawable and any other view a background color; a missing tag throws
     * NullPointerException.
     */
    private static void setNativeImage(View container, String tag) {
        View v = container.findViewWithTag(tag);
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(new ColorDrawable(0xaaff0000));
        } else {
            v.setBackgroundColor(0xaaff0000);
        }
    }

    /**
     * Builds a native banner from the NativeConfig read from configFile, fills its tagged
     * children, and adds it to SdkEnv.getActivity()'s decor view at the size the config reports.
     * config.animate then moves it toward x, y. A null config means nothing happens. The
     * "native_banner_" tag lets hideNativeBanner find it.
     */
    private static void showNativeBanner_(final String tag, final int x, final int y, final String configFile) {
        NativeConfig config = NativeConfig.createNativeConfig(configFile);
        if (config != null) {
            View view = config.createView(tag);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rateUs();
                    adEventListener.onAdClicked(tag, "our", AdEventListener.AD_TYPE_NATIVE);
                }
            });
            setNativeText(view, "ad_title", "Title Here");
            setNativeText(view, "ad_desc", "Detail is Here Here Here Here Here Here Here Here");
            setNativeText(view, "ad_action", "Install Go");
            setNativeImage(view, "ad_image");
            setNativeImage(view, "ad_icon");
            setNativeText(view, "ad_choices", "AdChoices");
            if (view != null) {
                SdkLog.log("ModuleAds#native banner showing " + view);
                view.setTag("native_banner_" + tag);
                FrameLayout decorView = (FrameLayout) SdkEnv.getActivity().getWindow().getDecorView();
                int[] size = config.getSize();
                decorView.addView(view, size[0], size[1]);
                config.animate(view, x, y);
                adEventListener.onAdShow(tag, "our", AdEventListener.AD_TYPE_NATIVE);
            } else {
                SdkLog.log("ModuleAds#native banner null");
            }
        }
    }

    private static boolean hasGDPR;

    /**
     * Alternates per call, starting with true.
     */
    public static boolean hasGDPR() {
        hasGDPR = !hasGDPR;
        return hasGDPR;
    }

    /**
     * Only shows an alert; no stored state is reset.
     */
    public static void resetGDPR() {
        alert("GDPR", "reset GDPR");
    }

    /**
     * Queues a hide for the same tag before queuing the show. If SdkEnv.post runs tasks in order,
     * the old banner is removed before the new one is added. True means the work was queued, not
     * that a banner appeared.
     */
    public static boolean showNativeBanner(final String tag, final int x, final int y, final String configFile) {
        if (valid()) {
            hideNativeBanner(tag);
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    showNativeBanner_(tag, x, y, configFile);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same as the other overload, but forwards the requested width and height.
     */
    public static boolean showNativeBanner(final String tag, final int x, final int y, final int width, final int height, final String configFile) {
        if (valid()) {
            hideNativeBanner(tag);
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    showNativeBanner_(tag, x, y, width, height, configFile);
                }
            });
            return true;
        }
        return false;
    }

    private static void showNativeBanner_(final String tag, final int x, final int y, final int width, final int height, String configFile) {
        NativeConfig config = NativeConfig.createNativeConfig(configFile);
        if (config != null) {
            // The scale is set before createView so the view is built at the requested size.
            config.setScale(width, height);
            View view = config.createView(tag);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rateUs();
                    adEventListener.onAdClicked(tag, "our", AdEventListener.AD_TYPE_NATIVE);
                }
            });
            setNativeText(view, "ad_title", "Title Here");
            setNativeText(view, "ad_desc", "Detail is Here Here Here Here Here Here Here Here");
            setNativeText(view, "ad_action", "Install Go");
            setNativeImage(view, "ad_image");
            setNativeImage(view, "ad_icon");
            setNativeText(view, "ad_choices", "AdChoices");
            if (view != null) {
                SdkLog.log("ModuleAds#native banner showing " + view);
                view.setTag("native_banner_" + tag);
                FrameLayout decorView = (FrameLayout) SdkEnv.getActivity().getWindow().getDecorView();

                int[] size = config.getSize();
                decorView.addView(view, size[0], size[1]);
                config.animate(view, x, y);
                adEventListener.onAdShow(tag, "our", AdEventListener.AD_TYPE_NATIVE);
            } else {
                SdkLog.log("ModuleAds#native banner null");
            }
        }
    }

    /**
     * Looks up the decor view through SdkEnv.getActivity(), not the weak reference that valid()
     * checked.
     */
    public static void hideNativeBanner(final String tag) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decorView = (FrameLayout) SdkEnv.getActivity().getWindow().getDecorView();
                    View native_scroll = decorView.findViewWithTag("native_banner_" + tag);
                    if (native_scroll != null) {
                        decorView.removeView(native_scroll);
                    }
                }
            });
        }
    }

    /**
     * Caches to external storage by default and returns the string SdkCache.cacheUrl gives back.
     */
    public static String cacheUrl(String url) {
        return SdkCache.cache().cacheUrl(url, true);
    }

    public static boolean isCachingUrl(String url) {
        return SdkCache.cache().isLoading(url);
    }

    public static String cacheUrl(String url, boolean external) {
        return SdkCache.cache().cacheUrl(url, external);
    }

    /**
     * Results go to the builder's urlListener, looked up when the callback fires; without a
     * builder or listener they are dropped.
     */
    public static void cacheUrl(int tag, String url) {
        SdkCache.cache().cacheUrl(tag, url, true, new SdkCache.CacheCallback() {
            @Override
            public void onSuccess(int tag, String url) {
                if (builder != null && builder.urlListener != null) {
                    builder.urlListener.onSuccess(tag, url);
                }
            }

            @Override
            public void onFailure(int tag) {
                if (builder != null && builder.urlListener != null) {
                    builder.urlListener.onFailure(tag);
                }
            }
        });
    }

    /**
     * listener must be non-null because both callbacks call it directly; -1 is passed as the tag.
     */
    public static void cacheUrl(String url, boolean external, final UrlListener listener) {
        SdkCache.cache().cacheUrl(-1, url, external, new SdkCache.CacheCallback() {
            @Override
            public void onSuccess(int tag, String url) {
                listener.onSuccess(tag, url);
            }

            @Override
            public void onFailure(int tag) {
                listener.onFailure(tag);
            }
        });
    }

    public static void support(String email, String extra) {
        SdkEnv.support(email, extra);
    }

    /**
     * Flipped by every refreshExtraData call.
     */
    static boolean refreshed;

    /**
     * Alternates: the first call delivers a fixed JSON object with an "upgrade" entry through
     * onSuccess with tag -1, the second calls onFailure(-1), and so on. The listener is called
     * synchronously.
     */
    public static void refreshExtraData(final UrlListener listener) {
        if (!refreshed) {
            listener.onSuccess(-1, "{\"upgrade\":{\"versionName\":\"1.0.2\", \"versionCode\":1, \"detail\":\"Detail is here <font color='red'>Well Done Done!</font>\"}}");
        } else {
            listener.onFailure(-1);
        }
        refreshed = !refreshed;
    }

    /**
     * Keys accepted by getConfig.
     */
    public static final int CONFIG_KEY_APP_ID = 1;
    public static final int CONFIG_KEY_LEADER_BOARD_URL = 2;
    public static final int CONFIG_KEY_API_VERSION = 3;
    public static final int CONFIG_KEY_SCREEN_WIDTH = 4;
    public static final int CONFIG_KEY_SCREEN_HEIGHT = 5;
    public static final int CONFIG_KEY_LANGUAGE = 6;
    public static final int CONFIG_KEY_COUNTRY = 7;
    public static final int CONFIG_KEY_VERSION_CODE = 8;
    public static final int CONFIG_KEY_VERSION_NAME = 9;
    public static final int CONFIG_KEY_PACKAGE_NAME = 10;
    public static final int CONFIG_KEY_UUID = 11;

    /**
     * Set by both onCreate overloads and null before; getConfig, getExtraData and the
     * remote-config getters all read it.
     */
    static DummyConfig config;

    /**
     * App-level keys come from the DummyConfig, device and package keys from SdkEnv.env(), and the
     * UUID from SdkEnv.getUUID(). Numbers are returned as strings: a screen width of 1080 gives
     * "1080". An unknown key returns "".
     */
    public static String getConfig(int key) {
        switch (key) {
            case CONFIG_KEY_APP_ID:
                return config.appId;
            case CONFIG_KEY_LEADER_BOARD_URL:
                return config.leaderBoardUrl;
            case CONFIG_KEY_API_VERSION:
                return config.v_api;
            case CONFIG_KEY_SCREEN_WIDTH:
                return String.valueOf(SdkEnv.env().screenWidth);
            case CONFIG_KEY_SCREEN_HEIGHT:
                return String.valueOf(SdkEnv.env().screenHeight);
            case CONFIG_KEY_LANGUAGE:
                return SdkEnv.env().language;
            case CONFIG_KEY_COUNTRY:
                return SdkEnv.env().country;
            case CONFIG_KEY_VERSION_CODE:
                return String.valueOf(SdkEnv.env().versionCode);
            case CONFIG_KEY_VERSION_NAME:
                return SdkEnv.env().versionName;
            case CONFIG_KEY_PACKAGE_NAME:
                return SdkEnv.env().packageName;
            case CONFIG_KEY_UUID:
                return SdkEnv.getUUID();
        }
        return "";
    }

    /**
     * Reads another installed package's version through PackageManager. A package that is not
     * installed throws, which is printed, and the result is "0" for the code or "0.0" for the
     * name. Keys other than the two version keys return "".
     */
    public static String getConfig(String packageName, int key) {
        switch (key) {
            case CONFIG_KEY_VERSION_CODE:
                try {
                    return String.valueOf(SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0";
            case CONFIG_KEY_VERSION_NAME:
                try {
                    return String.valueOf(SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0).versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0.0";
        }
        return "";
    }

    /**
     * valid() is checked inside the runnable, so the dialog is skipped if the activity is gone by
     * the time the task runs.
     */
    public static void alert(final String title, final String message) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                if (valid()) {
                    AlertDialog ad = new AlertDialog.Builder(activityWeakReference.get())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).create();
                    ad.show();
                }
            }
        });
    }

    /**
     * This and the analytics-style methods below only show their arguments in a toast while an
     * activity is held. They call get() without a null check on the reference, so an onCreate must
     * have run first.
     */
    public static void onKill(Activity activity) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onKill : " + activity);
        }
    }

    public static void UM_setPlayerLevel(int level) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: setPlayerLevel : " + level);
        }
    }

    public static void UM_onEvent(String eventId) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onEvent : " + eventId);
        }
    }

    public static void UM_onEvent(String eventId, String label) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onEvent : " + eventId + ", label = " + label);
        }
    }

    public static void UM_onEvent(String eventId, Map<String, String> map) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onEvent : " + eventId + ", map = " + map.toString());
        }
    }

    /**
     * The map is accepted but not shown; only the event id and value are.
     */
    public static void UM_onEventValue(String eventId, Map<String, String> map, int value) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onEventValue : " + eventId + ", value = " + value);
        }
    }

    public static void UM_onPageStart(String viewName) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onPageStart : " + viewName);
        }
    }

    public static void UM_onPageEnd(String viewName) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: onPageEnd : " + viewName);
        }
    }

    public static void UM_startLevel(String level) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: startLevel : " + level);
        }
    }

    public static void UM_failLevel(String level) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: failLevel : " + level);
        }
    }

    public static void UM_finishLevel(String level) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: finishLevel : " + level);
        }
    }

    public static void UM_pay(double money, String item, int number, double price) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: pay : money = " + money + ", itemName = " + item + ", number = " + number + ", price = " + price);
        }
    }

    public static void UM_buy(String item, int number, double price) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: buy : itemName = " + item + ", count = " + number + ", price = " + price);
        }
    }

    public static void UM_use(String item, int number, double price) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: use : itemName = " + item + ", number = " + number + ", price = " + price);
        }
    }

    public static void UM_bonus(String item, int number, double price, int trigger) {
        if (activityWeakReference.get() != null) {
            toast("Umeng: bonus : itemName = " + item + ", number = " + number + ", price = " + price + ", trigger = " + trigger);
        }
    }

    /**
     * Like the methods above, this only shows a toast when an activity is held.
     */
    public static void logFinishLevel(String level){
        if (activityWeakReference.get() != null) {
            toast("logFinishLevel " + level);
        }
    }

    public static void logFinishAchievement(String achievement){
        if (activityWeakReference.get() != null) {
            toast("logFinishAchievement " + achievement);
        }
    }

    public static void logFinishTutorial(String tutorial){
        if (activityWeakReference.get() != null) {
            toast("logFinishTutorial " + tutorial);
        }
    }

    //Remote Config
    public static int getRemoteConfigInt(String key) {
        // Reads the JSON object the DummyConfig provides on every call; a missing key gives the
        // opt default. For example, with {"lives":"3"}, getRemoteConfigInt("lives") returns 3,
        // because optInt converts numeric strings, and an absent key returns 0.
        return config.getJSONObject().optInt(key);
    }

    public static long getRemoteConfigLong(String key) {
        return config.getJSONObject().optLong(key);
    }

    public static double getRemoteConfigDouble(String key) {
        // A missing or non-numeric key returns NaN rather than 0.
        return config.getJSONObject().optDouble(key);
    }

    public static boolean getRemoteConfigBoolean(String key) {
        // A missing key returns false.
        return config.getJSONObject().optBoolean(key);
    }

    public static String getRemoteConfigString(String key) {
        // A missing key returns the empty string, not null.
        return config.getJSONObject().optString(key);
    }
}
