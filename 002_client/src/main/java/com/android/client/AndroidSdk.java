/*
 * A simulated client SDK facade: static methods stand in for ads, payments, social login,
 * analytics and config lookups by showing toasts, placeholder views and dialogs on the current
 * Activity. State is shared through static fields: a weak reference to the current Activity,
 * listeners copied from a Builder, the Builder itself, the banner container, a few flags and a
 * config object. One of the onCreate overloads must run first, because it stores the activity and
 * listeners, initializes SdkEnv and creates config, then reports server extra, launch extras and
 * initialization to the result listener. Many UI methods check valid() and hand their work to
 * SdkEnv.post, then report user actions back through the stored listeners. Full-screen ad dialogs
 * pause the activity by reflection and resume it when the dialog is cancelled.
 */
package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
 * All members are static, so the class acts as one process-wide facade; the fields below hold
 * state set by onCreate and onResume and read by the feature methods.
 */
public class AndroidSdk {
    /**
     * Held weakly so a finished Activity can be collected; valid() checks both the reference and
     * its referent, and onResume and onResumeWithoutTransition replace it with the resumed
     * Activity.
     */
    static WeakReference<Activity> activityWeakReference;
    /**
     * Copied from the Builder in onCreate and read only by the reward dialog's cancel handler; the
     * other ad callbacks go through builder.rewardAdListener instead.
     */
    static AdListener rewardAdListener;
    /**
     * Copied from the Builder in onCreate; pay and query report outcomes to it and skip the
     * callback when it is null.
     */
    static PaymentResultListener paymentResultListener;
    /**
     * Copied from the Builder in onCreate; login, invite, challenge and like report to it when it
     * is set.
     */
    static UserCenterListener userCenterListener;

    /**
     * Plain holder of optional listeners; each setter returns this so calls can be chained. Fields
     * left unset stay null, and every call site checks for null before invoking one.
     */
    public static class Builder {
        AdListener rewardAdListener;
        PaymentResultListener paymentResultListener;
        UserCenterListener userCenterListener;
        UrlListener urlListener;
        SdkResultListener sdkResultListener;

        public Builder setRewardAdListener(AdListener rewardAdListener) {
            this.rewardAdListener = rewardAdListener;
            return this;
        }

        public Builder setPaymentResultListener(PaymentResultListener paymentResultListener) {
            this.paymentResultListener = paymentResultListener;
            return this;
        }

        public Builder setUserCenterListener(UserCenterListener userCenterListener) {
            this.userCenterListener = userCenterListener;
            return this;
        }

        public Builder setUrlListener(UrlListener urlListener) {
            this.urlListener = urlListener;
            return this;
        }

        public Builder setSdkResultListener(SdkResultListener sdkResultListener) {
            this.sdkResultListener = sdkResultListener;
            return this;
        }
    }

    /**
     * Kept whole because urlListener and sdkResultListener are only reachable through it; it is
     * null before onCreate or after onCreate(Activity, null).
     */
    static Builder builder;

    /**
     * Order of steps: the activity and listeners are stored, onPaymentSystemValid fires at once,
     * SdkEnv and config are set up, then sdkResultListener gets server extra, launch data and
     * onInitialized in that order. A null builder skips every callback but still initializes
     * SdkEnv and config.
     */
    public static void onCreate(Activity activity, final Builder builder) {
        SdkLog.setDebug(activity);
        activityWeakReference = new WeakReference<Activity>(activity);
        AndroidSdk.builder = builder;
        if (null != builder) {
            paymentResultListener = builder.paymentResultListener;
            rewardAdListener = builder.rewardAdListener;
            userCenterListener = builder.userCenterListener;
            if (paymentResultListener != null) {
                // Fires synchronously inside onCreate and before SdkEnv.onCreate below, so the
                // listener sees the SDK before its environment is set up.
                paymentResultListener.onPaymentSystemValid();
            }
        }
        // Passes "android" here, whereas the Context overload passes "risesdk".
        SdkEnv.onCreate(activity, "android", ".cache");
        config = new DummyConfig();
        // Integer.parseInt throws NumberFormatException unless appId is a decimal int; that would
        // leave onCreate before any sdkResultListener callback runs.
        SdkEnv.setAppId(Integer.parseInt(config.appId));

        if (builder != null) {
            // The listener is checked again before each of its three callbacks, which arrive as
            // server extra, then launch data, then initialized.
            if (null != builder.sdkResultListener)
                builder.sdkResultListener.onReceiveServerExtra(config.data);

            // Reads the extras of the intent that started the activity and delivers them to the
            // listener as one JSON string.
            if (null != builder.sdkResultListener) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    SdkLog.log("Debug:intent " + intent);
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        SdkLog.log("Debug:extra " + extras);
                        // Each extra is copied under its own key, e.g. extras {level=3, from=push}
                        // become {"level":3,"from":"push"}; a JSONException on one key is printed
                        // and only that key is skipped.
                        JSONObject extra = new JSONObject();
                        for (String s : extras.keySet()) {
                            try {
                                extra.put(s, extras.get(s));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        builder.sdkResultListener.onReceiveNotificationData(extra.toString());
                    } else {
                        // With no extras, or no intent below, the listener still gets the empty
                        // object "{}", so it receives exactly one launch-data callback either way.
                        SdkLog.log("Debug:extra null");
                        builder.sdkResultListener.onReceiveNotificationData("{}");
                    }
                } else {
                    SdkLog.log("Debug:intent null");
                    builder.sdkResultListener.onReceiveNotificationData("{}");
                }
            }

            // Last callback of onCreate, after server extra and launch data have been delivered.
            if (null != builder.sdkResultListener)
                builder.sdkResultListener.onInitialized();
        }
    }

    /**
     * Same as passing an empty Builder: all three listeners are reset to null and no
     * sdkResultListener callbacks fire.
     */
    public static void onCreate(Activity activity) {
        onCreate(activity, new Builder());
    }

    /**
     * True only when a reference exists and its Activity has not been collected; methods guarded
     * by it do nothing otherwise.
     */
    private static boolean valid() {
        return activityWeakReference != null && activityWeakReference.get() != null;
    }

    /**
     * Setup for callers with only a Context: it seeds an empty weak reference so later
     * activityWeakReference.get() calls return null instead of throwing, and leaves listeners and
     * builder untouched. valid() stays false until onResume supplies an activity.
     */
    public static void onCreate(Context context) {
        if (activityWeakReference == null) {
            activityWeakReference = new WeakReference<Activity>(null);
        }
        SdkEnv.onCreate(context, "risesdk", ".cache");
        config = new DummyConfig();
        SdkEnv.setAppId(Integer.parseInt(config.appId));
    }

    /**
     * onStart, onStop, onPause, onDestroy and onActivityResult have empty bodies, so calling them
     * has no effect.
     */
    public static void onStart() {

    }

    public static void onStop() {

    }

    public static void onPause() {

    }

    /**
     * Re-points the SDK at the resumed activity, so UI methods target whichever activity resumed
     * last, and applies a fade-in, fade-out transition.
     */
    public static void onResume(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
        SdkEnv.onResume(activity);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same as onResume but leaves the activity's transition animation unchanged.
     */
    public static void onResumeWithoutTransition(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
        SdkEnv.onResume(activity);
    }


    public static void onDestroy() {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static boolean isNetworkConnected() {
        return SdkEnv.isNetworkConnected();
    }

    /**
     * Banner container reused across showBanner calls while it belongs to the current activity;
     * closeBanner empties and hides it but leaves it attached to the window.
     */
    static RelativeLayout rl;

    /**
     * Banner positions for showBanner; only top versus bottom changes the layout, and the left,
     * center and right variants are all centered horizontally.
     */
    public final static int POS_LEFT_TOP = 1;
    public final static int POS_LEFT_BOTTOM = 2;
    public final static int POS_CENTER_TOP = 3;
    public final static int POS_CENTER_BOTTOM = 4;
    public final static int POS_CENTER = 5;
    public final static int POS_RIGHT_TOP = 6;
    public final static int POS_RIGHT_BOTTOM = 7;

    /**
     * Uses the tag "default"; nothing happens when there is no live activity.
     */
    public static void showBanner(final int pos) {
        if (valid())
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    _showBanner("default", pos);
                }
            });
    }

    public static void showBanner(final String tag, final int pos) {
        if (valid())
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    _showBanner(tag, pos);
                }
            });
    }

    /**
     * The toast appears even when no banner exists; the container stays in the window so a later
     * showBanner reuses it.
     */
    public static void closeBanner() {
        if (valid()) {
            toast("close banner");
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    if (rl != null) {
                        rl.removeAllViews();
                        rl.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Runs inside posted work; any exception, such as one from a collected activity, is printed
     * and swallowed so the caller never sees it.
     */
    private static void _showBanner(final String tag, int pos) {
        try {
            // A new container is built when none exists or when the activity has changed since it
            // was built, so a banner is not attached to an old activity's window.
            if (rl == null || rl.getContext() != activityWeakReference.get()) {
                rl = new RelativeLayout(activityWeakReference.get());
            }
            WindowManager.LayoutParams wl = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.setClickable(false);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean isTop = true;
            // Example: POS_RIGHT_BOTTOM (7) sets isTop false, which adds ALIGN_PARENT_BOTTOM
            // below; POS_CENTER (5) is treated as top, and any unknown value keeps the default
            // true.
            switch (pos) {
                case POS_LEFT_TOP:
                case POS_RIGHT_TOP:
                case POS_CENTER_TOP:
                    isTop = true;
                    break;
                case POS_LEFT_BOTTOM:
                case POS_RIGHT_BOTTOM:
                case POS_CENTER_BOTTOM:
                    isTop = false;
                    break;
                case POS_CENTER:
                    isTop = true;
                    break;
            }
            // Attach only once, since adding a view that already has a parent throws
            // IllegalStateException; a reused container skips this.
            if (rl.getParent() == null) {
                activityWeakReference.get().getWindow().addContentView(rl, wl);
            }
            // Clears the previous banner so repeated calls replace it rather than stacking views.
            rl.removeAllViews();
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (!isTop) {
                rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            TextView textView = new TextView(activityWeakReference.get());
            textView.setBackgroundColor(Color.GREEN);
            textView.setLayoutParams(rllp);
            textView.setText("Banner AD: " + tag);
            textView.setTextSize(26);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the listener from the stored builder, so a click is ignored when
                    // onCreate had no builder or no rewardAdListener.
                    if (null != builder && null != builder.rewardAdListener)
                        builder.rewardAdListener.onBannerAdClicked();
                }
            });
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, SdkEnv.fixDp(8), 0, SdkEnv.fixDp(8));
            rl.addView(textView, rllp);
            // Raises the container above other content views so the banner stays visible.
            rl.bringToFront();
            rl.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only shows a toast when an activity is live.
     */
    public static void moreGame() {
        if (valid())
            toast("more game");
    }

    /**
     * The tag is only shown in the placeholder text; any string, including the FULL_TAG constants,
     * is accepted.
     */
    public static void showFullAd(final String tag) {
        if (valid())
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    _showInterstitialDlg(tag);
                }
            });
    }


    /**
     * Builds a full-screen placeholder dialog: tapping the background calls rateUs and reports
     * onFullAdClicked, while the close button reports onFullAdClosed and then cancels. Any cancel
     * resumes the activity, matching the pause done once the dialog is shown.
     */
    private static void _showInterstitialDlg(final String tag) {
        try {

            RelativeLayout adLayout = new RelativeLayout(activityWeakReference.get());
            adLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adLayout.setBackgroundColor(Color.parseColor("#2E1310"));
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUs();
                    // rateUs runs on every background tap, before the click is reported.
                    if (null != builder && null != builder.rewardAdListener)
                        builder.rewardAdListener.onFullAdClicked();
                }
            });

            RelativeLayout.LayoutParams layoutParamsButtonOK = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsButtonOK.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Margins here go through SdkEnv.fixDp, while the reward dialog uses a raw 20 pixels.
            layoutParamsButtonOK.rightMargin = SdkEnv.fixDp(20);
            layoutParamsButtonOK.topMargin = SdkEnv.fixDp(20);
            Button buttonclose = new Button(activityWeakReference.get());
            buttonclose.setLayoutParams(layoutParamsButtonOK);
            buttonclose.setTextSize(18);
            buttonclose.setText("close");
            buttonclose.setTextColor(Color.WHITE);
            adLayout.addView(buttonclose);

            RelativeLayout.LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsButtontext.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParamsButtontext.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView buttontext = new TextView(activityWeakReference.get());

            buttontext.setLayoutParams(layoutParamsButtontext);
            buttontext.setGravity(Gravity.CENTER);
            buttontext.setTextSize(18);
            buttontext.setText("Interstitail AD Test: " + tag);
            buttontext.setTextColor(Color.WHITE);
            adLayout.addView(buttontext);

            // This is the text actually displayed: the tag on the first line and the label on the
            // second.
            buttontext.setText(tag + "\nInterstitail AD Test");
            // The close listener is attached only after this, because it needs dlg in order to
            // cancel it.
            final Dialog dlg = SdkEnv.showDialog(activityWeakReference.get(), adLayout);
            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != builder && null != builder.rewardAdListener)
                        builder.rewardAdListener.onFullAdClosed();
                    dlg.cancel();
                }
            });

            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resumeActivity();
                }
            });
            // Runs after the dialog is shown, so the activity's onPause fires while the ad is up;
            // the cancel listener's resumeActivity pairs with it.
            pauseActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the protected Activity.onPause on the current activity through reflection, with
     * setAccessible letting the call pass access checks. A collected activity is skipped, and any
     * reflection failure is printed and ignored.
     */
    private static void pauseActivity() {
        Activity activity;
        if ((activity = activityWeakReference.get()) != null) {
            try {
                Method pause = Activity.class.getDeclaredMethod("onPause");
                pause.setAccessible(true);
                pause.invoke(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Mirror of pauseActivity, invoking Activity.onResume by reflection; failures are printed and
     * ignored.
     */
    private static void resumeActivity() {
        Activity activity;
        if ((activity = activityWeakReference.get()) != null) {
            try {
                Method resume = Activity.class.getDeclaredMethod("onResume");
                resume.setAccessible(true);
                resume.invoke(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates with the tag "default".
     */
    public static void showRewardAd(final int rewardId) {
        showRewardAd("default", rewardId);
    }

    /**
     * The toast is called before the validity check, but toast tests valid itself, so with no live
     * activity nothing appears and no reward is delivered.
     */
    public static void showRewardAd(final String tag, final int rewardId) {
        toast("show reward ad: " + rewardId);
        if (valid())
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        RelativeLayout freeLayout = new RelativeLayout(activityWeakReference.get());
                        freeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        freeLayout.setBackgroundColor(Color.parseColor("#2E1310"));

                        RelativeLayout.LayoutParams layoutParamsbuttonclose = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParamsbuttonclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // Raw pixel margins, unlike the fixDp margins of the interstitial dialog.
                        layoutParamsbuttonclose.rightMargin = 20;
                        layoutParamsbuttonclose.topMargin = 20;
                        Button buttonclose = new Button(activityWeakReference.get());
                        buttonclose.setLayoutParams(layoutParamsbuttonclose);
                        buttonclose.setTextSize(18);
                        buttonclose.setGravity(Gravity.CENTER);
                        buttonclose.setText("close");
                        buttonclose.setTextColor(Color.WHITE);
                        freeLayout.addView(buttonclose);

                        RelativeLayout.LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                            @Override
                            public void onClick(View view) {
                                if (null != builder && null != builder.rewardAdListener)
                                    builder.rewardAdListener.onVideoAdClosed();
                                dialog.cancel();
                            }
                        });

                        // The reward fires on every cancel, whether from the close button or
                        // another cancel path, and uses the static rewardAdListener from onCreate
                        // rather than the builder's. With the close button the order is
                        // onVideoAdClosed, then onReceiveReward(true, rewardId), then resume.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (null != rewardAdListener) {
                                    rewardAdListener.onReceiveReward(true, rewardId);
                                }
                                resumeActivity();
                            }
                        });
                        pauseActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Random availability: each call independently returns true about half the time, so two calls
     * in a row may disagree; the tag and adType overloads below behave the same way.
     */
    public static boolean hasRewardAd() {
        return Math.random() < 0.5;
    }

    public static boolean hasRewardAd(String tag) {
        return Math.random() < 0.5;
    }

    public static boolean hasNativeAd(String tag, int adType) {
        return Math.random() < 0.5;
    }

    /**
     * Tag names a caller can pass to showFullAd; the method only displays the tag.
     */
    public static final String FULL_TAG_START = "start";
    public static final String FULL_TAG_PAUSE = "pause";
    public static final String FULL_TAG_PASS_LEVEL = "passlevel";
    public static final String FULL_TAG_EXIT = "exit";
    public static final String FULL_TAG_CUSTOM = "custom";

    /**
     * Values for the adType parameter of the native ad methods.
     */
    public static final int NATIVE_AD_TYPE_OUR = 1;
    public static final int NATIVE_AD_TYPE_ALL = 2;
    public static final int NATIVE_AD_TYPE_THIRD = 3;

    /**
     * Values for the hideBehavior parameter of the native scroll methods.
     */
    public final static int HIDE_BEHAVIOR_AUTO_HIDE = 1;
    public final static int HIDE_BEHAVIOR_HIDDEN = 2;
    public final static int HIDE_BEHAVIOR_NO_HIDE = 3;

    /**
     * Returns 0 whatever inGame is.
     */
    public static int getDefaultNativeLayoutId(boolean inGame) {
        return 0;
    }

    /**
     * Each peek method shows a toast when an activity is live and returns null on every path, so
     * callers must handle a null view.
     */
    public static View peekNativeAdView(String tag, int adType, final ClientNativeAd.NativeAdClickListener nativeAdClickListener) {
        if (valid()) {
            toast("peek single native " + tag);
            return null;
        }
        return null;
    }

    public static View peekNativeAdViewWithLayout(String tag, int adType, int pageLayoutId, final ClientNativeAd.NativeAdClickListener nativeAdClickListener) {
        if (valid()) {
            toast("peek single native with layout " + tag);
            return null;
        }
        return null;
    }

    public static View peekNativeAdScrollView(String tag, int adType, int hideBehavior, final ClientNativeAd.NativeAdClickListener nativeAdClickListener) {
        if (valid()) {
            toast("peek native " + tag);
            return null;
        }
        return null;
    }

    public static View peekNativeAdScrollView(String tag, int adType, int hideBehavior, final ClientNativeAd.NativeAdClickListener nativeAdClickListener, final ClientNativeAd.NativeAdScrollListener nativeAdScrollListener) {
        if (valid()) {
            toast("peek native " + tag);
            return null;
        }
        return null;
    }

    public static View peekNativeAdScrollViewWithLayout(String tag, int adType, int hideBehavior, int pageLayoutId, final ClientNativeAd.NativeAdClickListener nativeAdClickListener, final ClientNativeAd.NativeAdScrollListener nativeAdScrollListener) {
        if (valid()) {
            toast("peek native with layout " + tag);
            return null;
        }
        return null;
    }

    public static View peekNativeAdScrollViewWithLayout(String tag, int adType, int hideBehavior, int pageLayoutId, int scrollLayoutId, final ClientNativeAd.NativeAdClickListener nativeAdClickListener, final ClientNativeAd.NativeAdScrollListener nativeAdScrollListener) {
        if (valid()) {
            toast("peek native with layout " + tag);
            return null;
        }
        return null;
    }


    /**
     * Places a placeholder button across the full width of the decor view at a top margin of
     * yPercent of the screen height, replacing any earlier view with the same tag. Example:
     * yPercent 25 with screenHeight 1920 gives (int)(25 * 19.2) = 480. Validity is checked again
     * inside the posted work because the activity may be gone by the time it runs.
     */
    public static void showNativeAdScrollView(final String tag, int hideBehavior, final int yPercent) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    if (valid()) {
                        Button v = new Button(activityWeakReference.get());
                        v.setText("native ad");
                        if (v != null) {
                            FrameLayout rootView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView();
                            // Views are keyed by "native_scroll_" plus the tag, the same key
                            // hideNativeAdScrollView uses, so each tag maps to at most one view.
                            View oldView = rootView.findViewWithTag("native_scroll_" + tag);
                            if (oldView != null) {
                                rootView.removeView(oldView);
                            }
                            // Full width with a fixed height of 170 passed through fixDp.
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SdkEnv.fixDp(170));
                            lp.topMargin = (int) (yPercent * (SdkEnv.env().screenHeight / 100f));
                            v.setTag("native_scroll_" + tag);
                            rootView.addView(v, lp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Inflates the given layout on the calling thread and passes it to onNativeAdLoadSuccess. An
     * inflate failure, such as an unknown layout id, or no live activity calls onNativeAdLoadFails
     * instead; an exception thrown by the success callback is also caught and followed by
     * onNativeAdLoadFails.
     */
    public static void loadNativeAd(String tag, int pageLayoutId, ClientNativeAd.NativeAdLoadListener nativeAdLoadListener) {
        if (valid()) {
            try {
                View v = LayoutInflater.from(activityWeakReference.get()).inflate(pageLayoutId, null, false);
                nativeAdLoadListener.onNativeAdLoadSuccess(v);
            } catch (Exception e) {
                e.printStackTrace();
                nativeAdLoadListener.onNativeAdLoadFails();
            }
        } else {
            nativeAdLoadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Hands the same view straight back through onNativeAdLoadSuccess when an activity is live,
     * otherwise reports failure.
     */
    public static void reLoadNativeAd(String tag, View v, ClientNativeAd.NativeAdLoadListener nativeAdLoadListener) {
        if (valid()) {
            nativeAdLoadListener.onNativeAdLoadSuccess(v);
        } else {
            nativeAdLoadListener.onNativeAdLoadFails();
        }
    }

    /**
     * Removes the view stored under the tag's key; an unknown tag leaves the decor view unchanged.
     */
    public static void hideNativeAdScrollView(final String tag) {
        if (valid()) {
            SdkEnv.post(new Runnable() {
                @Override
                public void run() {
                    if (valid()) {
                        FrameLayout rootView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView();
                        View oldView = rootView.findViewWithTag("native_scroll_" + tag);
                        if (oldView != null) {
                            rootView.removeView(oldView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only shows a toast; the view is not detached here.
     */
    public static void destroyNativeAdView(String tag, View v) {
        if (valid())
            toast("destroy native view ");
    }

    /**
     * Empty body, as is hideNativeBanner.
     */
    public static void showNativeBanner(String tag, int xPercent, int yPercent) {
    }

    public static void hideNativeBanner(String tag) {

    }

    /**
     * Synchronous form: delegates to SdkCache and returns its string result directly.
     */
    public static String cacheUrl(String url) {
        return SdkCache.cache().cacheUrl(url, true);
    }

    /**
     * Asynchronous form: the int tag is passed through to the callback so callers can match
     * results, and each outcome is forwarded to builder.urlListener when one was set.
     */
    public static void cacheUrl(int tag, String url) {
        SdkCache.cache().cacheUrl(tag, url, true, new SdkCache.CacheCallback() {
            @Override
            public void onSuccess(int tag, String path) {
                if (null != builder && null != builder.urlListener)
                    builder.urlListener.onSuccess(tag, path);
            }

            @Override
            public void onFailure(int tag) {
                if (null != builder && null != builder.urlListener)
                    builder.urlListener.onFailure(tag);
            }
        });
    }

    /**
     * The track overloads only show a toast of their arguments when an activity is live.
     */
    public static void track(String category, String action, String label, int value) {
        if (valid())
            toast("track: " + category + " action: " + action + " label " + label + " value " + value);
    }

    public static void track(String category, String action) {
        if (valid())
            toast("track: " + category + " action: " + action);
    }

    public static void track(String screenName) {
        if (valid())
            toast("track screen: " + screenName);
    }

    /**
     * Shows a non-cancelable three-button dialog so the tester chooses success, failure or cancel
     * for the bill. Since back cannot dismiss it, each dialog ends with exactly one button, which
     * reports the matching callback with the same bill when a listener exists.
     */
    public static void pay(final int bill) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activityWeakReference.get())
                        .setTitle("Pay")
                        .setMessage("Pay : " + bill)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (paymentResultListener != null)
                                    paymentResultListener.onPaymentSuccess(bill);
                            }
                        })
                        .setNeutralButton("Try Failure", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (paymentResultListener != null)
                                    paymentResultListener.onPaymentFail(bill);
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (paymentResultListener != null)
                                    paymentResultListener.onPaymentCanceled(bill);
                            }
                        }).show();
            }
        });
    }

    static boolean paid;
    /**
     * Flipped by every query call and starts false, so query results alternate.
     */
    static boolean queried;
    static boolean isLogin;

    /**
     * Alternates results regardless of bill: the first call reports onPaymentFail, the second
     * onPaymentSuccess, the third fail again. The flag flips even when no listener is set.
     */
    public static void query(int bill) {
        toast("query....");
        if (queried) {
            if (paymentResultListener != null) paymentResultListener.onPaymentSuccess(bill);
        } else {
            if (paymentResultListener != null) paymentResultListener.onPaymentFail(bill);
        }
        queried = !queried;
    }

    /**
     * Passes a fixed url to SdkEnv.share when an activity is live.
     */
    public static void share() {
        if (valid()) {
            SdkEnv.share("http://www.baidu.com");
        }
    }

    public static void rateUs() {
        if (valid())
            SdkEnv.rateUs();
    }

    /**
     * Posts the message to the activity's UI thread through runOnUiThread, so it can be called
     * from any thread; with no live activity the message is dropped.
     */
    static void toast(final String msg) {
        if (valid())
            activityWeakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activityWeakReference.get(), msg, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Precondition: one of the onCreate overloads must run before getExtraData, or getConfig with
     * keys 1 to 3, since they dereference this field.
     */
    static DummyConfig config;

    public static String getExtraData() {
        return config.data;
    }

    /**
     * Confirmation dialog; YES ends the process with System.exit(0) and CANCEL only dismisses the
     * dialog.
     */
    public static void onQuit() {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder quitDlg = new AlertDialog.Builder(activityWeakReference.get());
                    quitDlg.setTitle("EXIT").setMessage("Are you sure to exit?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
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
     * Sets the flag and reports success synchronously; logout clears it without any callback.
     */
    public static void login() {
        isLogin = true;
        toast("login");
        if (null != userCenterListener)
            userCenterListener.onReceiveLoginResult(true);
    }

    public static void logout() {
        toast("logout");
        isLogin = false;
    }

    /**
     * Shows a toast of the current state as a side effect of every query.
     */
    public static boolean isLogin() {
        toast("islogin " + isLogin);
        return isLogin;
    }

    public static void invite() {
        toast("invite");
        if (null != userCenterListener)
            userCenterListener.onReceiveInviteResult(true);
    }

    /**
     * Reports a random score from 0 to 9, since Math.random() times 10 is truncated by the int
     * cast, e.g. 0.73 gives 7. The callback fires even without a live activity; only the toast
     * needs one.
     */
    public static void challenge(String title, String message) {
        if (valid()) {
            toast("challenge: " + title + "\n" + message);
        }
        if (null != userCenterListener)
            userCenterListener.onReceiveChallengeResult((int) (10 * Math.random()));
    }

    /**
     * Returns a fixed JSON object string whose picture path sits under the device data directory,
     * e.g. "/data/empty_not_exists" when that directory is /data.
     */
    public static String me() {
        String me = "{\"id\":\"%s\", \"name\":\"%s\", \"picture\":\"%s\"}";
        me = String.format(me, "0000000000000000", "Me is me", Environment.getDataDirectory() + "/empty_not_exists");
        toast(me);
        return me;
    }

    /**
     * Formats four entries with ids ending in 1 to 4 into a JSON array string, using the same
     * template as me(); the local variable me is reused to hold the final array.
     */
    public static String friends() {
        String friends = "[%s, %s, %s, %s]";
        String me = "{\"id\":\"%s\", \"name\":\"%s\", \"picture\":\"%s\"}";
        Object[] mes = new Object[4];
        mes[0] = String.format(me, "0000000000000001", "Friend 1", Environment.getDataDirectory() + "/empty_not_exists_1");
        mes[1] = String.format(me, "0000000000000002", "Friend 2", Environment.getDataDirectory() + "/empty_not_exists_2");
        mes[2] = String.format(me, "0000000000000003", "Friend 3", Environment.getDataDirectory() + "/empty_not_exists_3");
        mes[3] = String.format(me, "0000000000000004", "Friend 4", Environment.getDataDirectory() + "/empty_not_exists_4");
        me = String.format(friends, mes);
        toast(me);
        return me;
    }

    public static void like() {
        toast("like");
        if (null != userCenterListener)
            userCenterListener.onReceiveLikeResult(true);
    }

    /**
     * Keys for getConfig(int): 1 to 3 read the config object and 4 to 10 read SdkEnv.env(); any
     * other key returns the empty string.
     */
    public final static int CONFIG_KEY_APP_ID = 1;
    public final static int CONFIG_KEY_LEADER_BOARD_URL = 2;
    public final static int CONFIG_KEY_API_VERSION = 3;
    public final static int CONFIG_KEY_SCREEN_WIDTH = 4;
    public final static int CONFIG_KEY_SCREEN_HEIGHT = 5;
    public final static int CONFIG_KEY_LANGUAGE = 6;
    public final static int CONFIG_KEY_COUNTRY = 7;
    public final static int CONFIG_KEY_VERSION_CODE = 8;
    public final static int CONFIG_KEY_VERSION_NAME = 9;
    public final static int CONFIG_KEY_PACKAGE_NAME = 10;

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
        }
        return "";
    }

    /**
     * Reads another installed package, handling only the version code and version name keys. A
     * failed lookup, such as an uninstalled package, prints the exception and returns "0" or
     * "0.0"; other keys return "", and a null version name becomes the string "null".
     */
    public static String getConfig(String packageName, int key) {
        switch (key) {
            case CONFIG_KEY_VERSION_CODE:
                try {
                    return String.valueOf(SdkEnv.env().context.getPackageManager().getPackageInfo(packageName,0).versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0";
            case CONFIG_KEY_VERSION_NAME:
                try {
                    return String.valueOf(SdkEnv.env().context.getPackageManager().getPackageInfo(packageName,0).versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0.0";
        }
        return "";
    }

    /**
     * Validity is checked inside the posted work, so an activity lost between the call and the run
     * shows nothing; the OK button has no listener and only dismisses.
     */
    public static void alert(final String title, final String message) {
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                if (valid())
                    new AlertDialog.Builder(activityWeakReference.get())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
            }
        });
    }

    /**
     * onKill and the UM_ methods only toast their arguments; they test the weak reference's
     * referent directly rather than via valid(), so they rely on an onCreate overload having set
     * the reference.
     */
    public static void onKill(Activity activity) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onKill : "+ activity);
    }

    public static void UM_setPlayerLevel(int level) {
        if (activityWeakReference.get() != null)
            toast("Umeng: setPlayerLevel : "+ level);
    }

    public static void UM_onEvent(String eventId) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onEvent : "+ eventId);
    }

    public static void UM_onEvent(String eventId, String eventLabel) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onEvent : "+ eventId + ", label = "+ eventLabel);
    }

    public static void UM_onEvent(String eventId, Map<String, String> data) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onEvent : "+ eventId + ", map = "+ data.toString());
    }

    /**
     * The map is accepted but only eventId and value appear in the toast.
     */
    public static void UM_onEventValue(String eventId, Map<String, String> data, int value) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onEventValue : "+ eventId + ", value = "+ value);
    }

    public static void UM_onPageStart(String pageName) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onPageStart : "+ pageName);
    }

    public static void UM_onPageEnd(String pageName) {
        if (activityWeakReference.get() != null)
            toast("Umeng: onPageEnd : "+ pageName);
    }

    public static void UM_startLevel(String level) {
        if (activityWeakReference.get() != null)
            toast("Umeng: startLevel : "+ level);
    }

    public static void UM_failLevel(String level) {
        if (activityWeakReference.get() != null)
            toast("Umeng: failLevel : "+ level);
    }

    public static void UM_finishLevel(String level) {
        if (activityWeakReference.get() != null)
            toast("Umeng: finishLevel : "+ level);
    }

    public static void UM_pay(double money, String itemName, int number, double price) {
        if (activityWeakReference.get() != null)
            toast("Umeng: pay : money = "+ money + ", itemName = " + itemName + ", number = " + number + ", price = " + price);
    }

    public static void UM_buy(String itemName, int count, double price) {
        if (activityWeakReference.get() != null)
            toast("Umeng: buy : itemName = "+ itemName + ", count = " + count + ", price = " + price);
    }

    public static void UM_use(String itemName, int number, double price) {
        if (activityWeakReference.get() != null)
            toast("Umeng: use : itemName = "+ itemName + ", number = " + number + ", price = " + price);
    }

    public static void UM_bonus(String itemName, int number, double price, int trigger) {
        if (activityWeakReference.get() != null)
            toast("Umeng: bonus : itemName = "+ itemName + ", number = " + number + ", price = " + price + ", trigger = " + trigger);
    }
}
