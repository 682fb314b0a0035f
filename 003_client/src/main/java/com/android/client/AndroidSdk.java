/*
 * Acts as a static facade that a game calls for banners, interstitials, reward ads, native views,
 * payments, social calls and config lookups, and answers with toasts, locally built views and
 * dialogs, and listener callbacks. onCreate(Activity, Builder) must run first. It stores the
 * activity weakly, copies three listeners out of the Builder, sets up SdkEnv and the config, and
 * then reports the server extra, the launch-intent extras and finally onInitialized. Most later
 * methods call activityWeakReference.get() directly and build their views on the activity they
 * get. Shared static state is the weak activity, the Builder, the config, the reusable banner
 * container rl and the flags queried and isLogin.
 */
package com.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidSdk {

	/**
	 * Kept after onCreate because urlListener is read from it each time a cacheUrl callback fires;
	 * it stays null if only onCreate(Context) ran.
	 */
	static Builder builder;
	
	/**
	 * Fluent holder: every setter stores its listener and returns this, so calls can be chained
	 * before passing the Builder to onCreate.
	 */
	public static class Builder {
		RewardAdListener rewardAdListener;
		PaymentResultListener paymentResultListener;
		UserCenterListener userCenterListener;
		UrlListener urlListener;
		SdkResultListener sdkResultListener;
		
		public Builder setRewardAdListener(RewardAdListener rewardAdListener) {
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
	 * A weak reference so this class does not keep a finished activity alive; onResume replaces
	 * it, so views are built on the most recently resumed activity.
	 */
	static WeakReference<Activity> activityWeakReference;
	/**
	 * These three are copied from the Builder once in onCreate, so setting a new listener on the
	 * Builder afterwards does not change them.
	 */
	static PaymentResultListener paymentResultListener;
	static RewardAdListener rewardAdListener;
	static UserCenterListener userCenterListener;
	
	public static void onCreate(Activity activity, Builder builder) {
		
		activityWeakReference = new WeakReference<Activity>(activity);
		
		AndroidSdk.builder = builder;
		
		AndroidSdk.paymentResultListener = builder.paymentResultListener;
		AndroidSdk.rewardAdListener = builder.rewardAdListener;
		AndroidSdk.userCenterListener = builder.userCenterListener;
		
		// Signals a usable payment system before SdkEnv and the config are set up.
		if (paymentResultListener != null) {
			paymentResultListener.onPaymentSystemValid();
		}
		
		SdkEnv.onCreate(activity, "android", ".cache");
		config = new DummyConfig();
		// The app id in the config must parse as a decimal int, otherwise Integer.parseInt throws
		// NumberFormatException and the rest of onCreate is skipped.
		SdkEnv.setAppId(Integer.parseInt(config.appId));
		
		// The server extra comes first, then the notification data, then onInitialized, so the
		// listener has both strings by the time it hears initialization is done.
		if (builder.sdkResultListener != null) {
			builder.sdkResultListener.onReceiveServerExtra(config.data);
		}
		
		// Flattens the launch intent's extras into one JSON object, e.g. extras {"k"="v"} give
		// {"k":"v"}. Any key whose put throws JSONException is printed and dropped, and a missing
		// intent or bundle still yields "{}" so the callback always fires.
		if (builder.sdkResultListener != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				SdkLog.log("Debug:intent " + intent);
				Bundle extra = intent.getExtras();
				if (extra != null) {
					SdkLog.log("Debug:extra " + extra);
					JSONObject jsonExtra = new JSONObject();
					for (String key : extra.keySet()) {
						try {
							jsonExtra.put(key, extra.get(key));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					builder.sdkResultListener.onReceiveNotificationData(jsonExtra.toString());
				} else {
					SdkLog.log("Debug:extra null");
					builder.sdkResultListener.onReceiveNotificationData("{}");
				}
			} else {
				SdkLog.log("Debug:intent null");
				builder.sdkResultListener.onReceiveNotificationData("{}");
			}
		}
		
		if (builder.sdkResultListener != null) {
			builder.sdkResultListener.onInitialized();
		}
	}

	/**
	 * Context-only setup: it sets no activity, listeners or Builder, so methods that read
	 * activityWeakReference still need the Activity overload.
	 */
	public static void onCreate(Context context) {
		SdkEnv.onCreate(context, "risesdk", ".cache");
		config = new DummyConfig();
		SdkEnv.setAppId(Integer.parseInt(config.appId));
	}
	
	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onPause() {
	}

	/**
	 * Rebinds to the resumed activity so later banners, dialogs and toasts attach to the instance
	 * on screen.
	 */
	public static void onResume(Activity activity) {
		activityWeakReference = new WeakReference<Activity>(activity);
		SdkEnv.onResume(activity);
	}

	public static void onDestroy() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Only the three *_BOTTOM values change the banner's layout; every other value, including
	 * unknown ones, places it at the top.
	 */
	public static final int POS_LEFT_TOP = 1;
	public static final int POS_LEFT_BOTTOM = 2;
	public static final int POS_CENTER_TOP = 3;
	public static final int POS_CENTER_BOTTOM = 4;
	public static final int POS_CENTER = 5;
	public static final int POS_RIGHT_TOP = 6;
	public static final int POS_RIGHT_BOTTOM = 7;
	
	/**
	 * One banner container shared by all showBanner calls; it is rebuilt only when its context is
	 * no longer the current activity.
	 */
	static RelativeLayout rl = null;
	
	public static final String FULL_TAG_START = "start";
	public static final String FULL_TAG_PAUSE = "pause";
	public static final String FULL_TAG_PASS_LEVEL = "passlevel";
	public static final String FULL_TAG_EXIT = "exit";
	public static final String FULL_TAG_CUSTOM = "custom";
	
	/**
	 * Uses the tag "default"; the view work is handed to SdkEnv.post rather than done inline.
	 */
	public static void showBanner(final int pos) {
		
		if (activityWeakReference.get() != null) {
			SdkEnv.post(new Runnable(){
				public void run() {
					_showBanner("default", pos);
				}
			});
		}
		
	}

	public static void showBanner(final String tag, final int pos) {
		
		if (activityWeakReference.get() != null) {
			SdkEnv.post(new Runnable(){
				public void run() {
					_showBanner(tag, pos);
				}
			});
		}
		
	}

	/**
	 * Empties and hides rl but leaves it attached, so the next _showBanner finds a parent and
	 * reuses it without adding it to the window again.
	 */
	public static void closeBanner() {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("close banner");
			
			SdkEnv.post(new Runnable(){
				public void run() {
					if (rl != null) {
						rl.removeAllViews();
						rl.setVisibility(View.GONE);
					}
				}
			});
		}
		
	}

	@SuppressWarnings("deprecation")
	private static void _showBanner(String tag, int pos) {
		
		try {
			
			// A container made for an earlier activity cannot be shown in a new one, so a fresh
			// one is built when the contexts differ.
			if (rl == null || rl.getContext() != activityWeakReference.get()) {
				rl = new RelativeLayout(activityWeakReference.get());
			}
			
			WindowManager.LayoutParams wl = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			
			rl.setClickable(false);
			
			boolean isTop = true;
			
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Example: pos 4 (POS_CENTER_BOTTOM) sets isTop false and adds ALIGN_PARENT_BOTTOM,
			// while pos 5 (POS_CENTER) keeps the banner at the top.
			if (pos == POS_LEFT_BOTTOM || pos == POS_CENTER_BOTTOM || pos == POS_RIGHT_BOTTOM) {
				isTop = false;
			}
			
			//if other view exist, dont need adding again
			if (rl.getParent() == null) {
				// Android throws IllegalStateException when a view that already has a parent is
				// added again, hence the getParent check.
				activityWeakReference.get().getWindow().addContentView(rl, wl);
			}
			
			//clear old covers
			rl.removeAllViews();
			
			rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			if (!isTop) {
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			
			TextView textOnCover = new TextView(activityWeakReference.get());
			textOnCover.setBackgroundColor(Color.GREEN);
			textOnCover.setLayoutParams(rllp);
			textOnCover.setText("Banner AD: " + tag);
			textOnCover.setTextSize(26);
			textOnCover.setClickable(true);
			textOnCover.setGravity(Gravity.CENTER);
			textOnCover.setPadding(0, SdkEnv.fixDp(8), 0, SdkEnv.fixDp(8));
			rl.addView(textOnCover, rllp);
			rl.bringToFront();
			
			rl.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}

	public static void moreGame() {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("more game");
		}
		
	}

	public static void showFullAd(final String tag) {
		
		if (activityWeakReference.get() != null) {
			SdkEnv.post(new Runnable(){
	
				@Override
				public void run() {
					_showInterstitialDlg(tag);
				}
				
			});
		}
		
	}
	
	/**
	 * Builds a full-screen layout with a close button at the top right and centred text, shows it
	 * through SdkEnv.showDialog and wires the button to cancel that dialog.
	 */
	private static void _showInterstitialDlg(String tag) {
		
		try {
			
			RelativeLayout layout = new RelativeLayout(activityWeakReference.get());
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			layout.setBackgroundColor(Color.parseColor("#2E1310"));
			LayoutParams layoutParamsButtonOK = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsButtonOK.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParamsButtonOK.rightMargin = SdkEnv.fixDp(20);
			layoutParamsButtonOK.topMargin = SdkEnv.fixDp(20);
			Button closeBtn = new Button(activityWeakReference.get());
			closeBtn.setLayoutParams(layoutParamsButtonOK);
			closeBtn.setTextSize(18);
			closeBtn.setText("close");
			closeBtn.setTextColor(Color.WHITE);
			layout.addView(closeBtn);
			LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParamsButtontext.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParamsButtontext.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView title = new TextView(activityWeakReference.get());
			title.setLayoutParams(layoutParamsButtontext);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(18);
			title.setText("Interstitail AD Test: " + tag);
			title.setTextColor(Color.WHITE);
			layout.addView(title);
			// Replaces the text set above; for tag "start" the shown text is "start\nInterstitail
			// AD Test".
			title.setText(tag+"\nInterstitail AD Test");
			
			// The dialog exists only after this call, so the close listener is attached afterwards
			// and captures it as a final local.
			final Dialog dlg = SdkEnv.showDialog(activityWeakReference.get(), layout);
			closeBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dlg.cancel();
				}
			});
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}
	
	/**
	 * The toast is requested even when there is no activity, and toast itself then does nothing.
	 */
	public static void showRewardAd(final String tag, final int rewardId) {
		
		AndroidSdk.toast("show reward ad: " + rewardId);
		
		if (activityWeakReference.get() != null) {
			SdkEnv.post(new Runnable(){
				public void run() {
				
					try {
						RelativeLayout freeLayout = new RelativeLayout(activityWeakReference.get());
						freeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						freeLayout.setBackgroundColor(Color.parseColor("#2E1310"));
						
						RelativeLayout.LayoutParams layoutParamsbuttonclose = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParamsbuttonclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layoutParamsbuttonclose.rightMargin = 20;
						layoutParamsbuttonclose.topMargin = 20;
						
						Button buttonclose = new Button(activityWeakReference.get());
						buttonclose.setLayoutParams(layoutParamsbuttonclose);
						buttonclose.setTextSize(18);
						buttonclose.setGravity(Gravity.CENTER);
						buttonclose.setText("close");
						buttonclose.setTextColor(Color.WHITE);
						freeLayout.addView(buttonclose);
						
						
						RelativeLayout.LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParamsButtontext.addRule(RelativeLayout.CENTER_HORIZONTAL);
						layoutParamsButtontext.addRule(RelativeLayout.CENTER_VERTICAL);
						
						TextView buttontext = new TextView(activityWeakReference.get());
						buttontext.setLayoutParams(layoutParamsButtontext);
						buttontext.setTextSize(18);
						buttontext.setText("Free Coin AD Test: " + tag);
						buttontext.setTextColor(Color.WHITE);
						freeLayout.addView(buttontext);
						
						final AlertDialog dialog = SdkEnv.showDialog(activityWeakReference.get(), freeLayout);
						buttonclose.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								dialog.cancel();
							}
							
						});
						
						// Every cancel reports onReceiveReward(true, rewardId), whether it comes
						// from the close button or any other path that cancels the dialog.
						dialog.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								if (rewardAdListener != null) {
									rewardAdListener.onReceiveReward(true, rewardId);
								}
							}
						});
						AndroidSdk.onPause();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	public static void showRewardAd(int rewardId) {
		showRewardAd("default", rewardId);
	}

	/**
	 * Math.random() is uniform over [0,1), so each call returns true with probability one half,
	 * independently of earlier calls.
	 */
	public static boolean hasRewardAd() {
		return Math.random() < 0.5;
	}

	/**
	 * The tag is ignored; the result is the same coin flip as the no-argument overload.
	 */
	public static boolean hasRewardAd(String tag) {
		return Math.random() < 0.5;
	}

	public static final int NATIVE_AD_TYPE_OUR				= 1;
	public static final int NATIVE_AD_TYPE_ALL				= 2;
	public static final int NATIVE_AD_TYPE_THIRD			= 3;
	
	public static final int HIDE_BEHAVIOR_AUTO_HIDE = 1;
	public static final int HIDE_BEHAVIOR_HIDDEN = 2;
	public static final int HIDE_BEHAVIOR_NO_HIDE = 3;
	
	/**
	 * The tag and adType do not affect the result, which is true with probability one half.
	 */
	public static boolean hasNativeAd(String tag, int adType) {
		return Math.random() < 0.5;
	}

	
	public static int getDefaultNativeLayoutId(boolean large) {
		return 0;
	}
	
	/**
	 * Every peek method here always returns null after the toast, so callers must handle a null
	 * view.
	 */
	public static View peekNativeAdView(String tag, int adType, ClientNativeAd.NativeAdClickListener clickListener) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("peek single native " + tag);
		}
		
		return null;
		
	}

	public static View peekNativeAdViewWithLayout(String tag, int adType, int layoutId, ClientNativeAd.NativeAdClickListener clickListener) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("peek single native with layout " + tag);
		}
		
		return null;
		
	}
	
	public static View peekNativeAdScrollView(String tag, int adType, int hideBehavior, ClientNativeAd.NativeAdClickListener clickListener) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("peek native " + tag);
		}
		
		return null;
		
	}
	
	public static View peekNativeAdScrollView(String tag, int adType, int hideBehavior, ClientNativeAd.NativeAdClickListener clickListener, ClientNativeAd.NativeAdScrollListener scrollListener) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("peek native " + tag);
		}
		
		return null;
		
	}
	
	public static View peekNativeAdScrollViewWithLayout(String tag, int adType, int hideBehavior, int pageLayoutId, ClientNativeAd.NativeAdClickListener clickListener, ClientNativeAd.NativeAdScrollListener scrollListener) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("peek native with layout " + tag);
		}
		
		return null;
		
	}
	
	public static View peekNativeAdScrollViewWithLayout(String tag, int adType, int hideBehavior, int pageLayoutId, int scrollLayoutId, ClientNativeAd.NativeAdClickListener clickListener, ClientNativeAd.NativeAdScrollListener scrollListener) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("peek native with layout " + tag);
		}
		
		return null;
		
	}
	
	/**
	 * Keeps at most one view per tag: any earlier view tagged "native_scroll_"+tag is removed
	 * before a new button is added to the decor view.
	 */
	public static void showNativeAdScrollView(final String tag, final int hideBehavior, final int yPercent) {
		
		if (activityWeakReference.get() != null) {
			
			SdkEnv.post(new Runnable(){

				@Override
				public void run() {
					
					if (activityWeakReference.get() != null) {
						Button v = new Button(activityWeakReference.get());
						v.setText("native ad");
						if(v!=null) {
							FrameLayout decorView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView();
							View native_scroll =decorView.findViewWithTag("native_scroll_"+tag);
							if(native_scroll!=null) {
								decorView.removeView(native_scroll);
							}
							
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, SdkEnv.fixDp(170));
							// The offset is a percentage of screen height; e.g. yPercent 25 with
							// screenHeight 1920 gives 25 * 19.2 = 480 pixels.
							lp.topMargin = (int) (yPercent * (SdkEnv.env().screenHeight / 100f));
							v.setTag("native_scroll_"+tag);
							decorView.addView(v, lp);
						}
					}
				
				}
				
			});
		}
		
	}
	
	/**
	 * Finds the view by the same "native_scroll_"+tag string that showNativeAdScrollView sets, so
	 * only that tag's view is removed.
	 */
	public static void hideNativeAdScrollView(final String tag) {
		
		if (activityWeakReference.get() != null) {
			SdkEnv.post(new Runnable() {
				
				@Override
				public void run() {
					if (activityWeakReference.get() != null) {
						FrameLayout decorView = (FrameLayout) activityWeakReference.get().getWindow().getDecorView();
						View native_scroll =decorView.findViewWithTag("native_scroll_"+tag);
						if(native_scroll!=null) {
							decorView.removeView(native_scroll);
						}
					}
					
				}
			});
		}
	}
	
	public static void destroyNativeAdView(String tag, View adView) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("destroy native view ");
		}
		
	}
	
	/**
	 * Each track overload only shows a toast built from its arguments.
	 */
	public static void track(String category, String action, String label, int value) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("track: " + category + " action: " + action + " label " + label + " value " + value);
		}
		
	}

	public static void track(String category, String action) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("track: " + category + " action: " + action);
		}
		
	}

	public static void track(String screenName) {
		
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("track screen: " + screenName);
		}
		
	}
	
	/**
	 * Each button passes the same bill to one callback: Yes to onPaymentSuccess, Try Failure to
	 * onPaymentFail and No to onPaymentCanceled.
	 */
	public static void pay(final int bill) {
		
		SdkEnv.post(new Runnable(){
			@Override
			public void run() {
				new AlertDialog.Builder(activityWeakReference.get()).setTitle("Pay").setMessage("Pay : " + bill)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (paymentResultListener != null) {
							paymentResultListener.onPaymentSuccess(bill);
						}
					}
				}).setNeutralButton("Try Failure", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (paymentResultListener != null) {
							paymentResultListener.onPaymentFail(bill);
						}
					}
				}).setCancelable(false)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (paymentResultListener != null) {
							paymentResultListener.onPaymentCanceled(bill);
						}
					}
				}).show();
			}
		});
		
	}

	static boolean paid;
	
	/**
	 * Flips on every query call: the first call reports failure, the second success, the third
	 * failure again, and so on.
	 */
	static boolean queried = false;
	
	public static void query(int bill) {
		
		AndroidSdk.toast("query....");
		
		// The else branch fires when queried is false; the flag is toggled after the callback in
		// both cases.
		if (queried) {
			if (paymentResultListener != null) {
				paymentResultListener.onPaymentSuccess(bill);
			}
		} else
		
		if (paymentResultListener != null) {
			paymentResultListener.onPaymentFail(bill);
		}
		
		queried = !queried;
		
	}
	
	public static void share() {
		
		if (activityWeakReference.get() != null) {
			SdkEnv.share("http://www.baidu.com");
		}
		
	}

	public static void rateUs() {
		
		if (activityWeakReference.get() != null) {
			SdkEnv.rateUs();
		}
		
	}

	/**
	 * runOnUiThread lets callers use this from any thread; the activity is read again inside run
	 * because it may have been cleared by then.
	 */
	static void toast(final String msg) {
		
		if (activityWeakReference.get() != null) {
			activityWeakReference.get().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Toast.makeText(activityWeakReference.get(), msg, Toast.LENGTH_SHORT).show();
				}
				
			});
		}
		
	}
	
	/**
	 * Returns the same config string that onCreate passed to onReceiveServerExtra; config is set
	 * only by an onCreate overload.
	 */
	public static String getExtraData() {
		return config.data;
	}
	
	public static void onQuit() { 
		
		SdkEnv.post(new Runnable(){
			@Override
			public void run() {
				try {
					AlertDialog.Builder quitDlg = new AlertDialog.Builder(activityWeakReference.get());
					quitDlg.setTitle("EXIT").setMessage("Are you sure to exit?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// System.exit ends the process at once, so no activity lifecycle
							// methods run after YES.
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
	 * Set by login and cleared by logout; only login and invite report through userCenterListener,
	 * and logout sends no callback.
	 */
	static boolean isLogin = false;
	
	public static void login() {
		isLogin = true;
		AndroidSdk.toast("login");
		if (userCenterListener != null) {
			userCenterListener.onReceiveLoginResult(true);
		}
	}

	public static void logout() {
		AndroidSdk.toast("logout");
		isLogin = false;
	}

	public static boolean isLogin() {
		AndroidSdk.toast("islogin " + isLogin);
		return isLogin;
	}

	public static void invite() {
		AndroidSdk.toast("invite");
		if (userCenterListener != null) {
			userCenterListener.onReceiveInviteResult(true);
		}
	}
	
	public static void challenge(String challengeTitle, String challengeDesc) {
		if (activityWeakReference.get() != null) {
			AndroidSdk.toast("challenge: " + challengeTitle + "\n" + challengeDesc);
		}
		
		if (userCenterListener != null) {
			// Math.random() * 10 truncated to int yields a value from 0 to 9.
			userCenterListener.onReceiveChallengeResult((int) (Math.random() * 10));
		}
	}

	public static String me() {
		
		// The JSON is built by String.format, so it stays valid only while the inserted id, name
		// and path contain no quotes or backslashes.
		String me = "{\"id\":\"%s\", \"name\":\"%s\", \"picture\":\"%s\"}";
		me = String.format(me, "0000000000000000", "Me is me", Environment.getDataDirectory() + "/empty_not_exists");
		AndroidSdk.toast(me);
		return me;
		
	}

	public static String friends() {
		
		String friends = "[%s, %s, %s, %s]";

		String me = "{\"id\":\"%s\", \"name\":\"%s\", \"picture\":\"%s\"}";
		// The array is passed as the varargs of String.format, so its four entries fill the four
		// %s slots of the friends template in order.
		Object[] mes = new Object[] {
			String.format(me, "0000000000000001", "Friend 1", Environment.getDataDirectory() + "/empty_not_exists_1"),
			String.format(me, "0000000000000002", "Friend 2", Environment.getDataDirectory() + "/empty_not_exists_2"),
			String.format(me, "0000000000000003", "Friend 3", Environment.getDataDirectory() + "/empty_not_exists_3"),
			String.format(me, "0000000000000004", "Friend 4", Environment.getDataDirectory() + "/empty_not_exists_4")
		};
		
		me = String.format(friends, mes);
		AndroidSdk.toast(me);
		return me;
		
	}

	public static void like() {
		AndroidSdk.toast("like");
		if (userCenterListener != null) {
			userCenterListener.onReceiveLikeResult(true);
		}
	}
	
	public static void showNativeBanner(String tag, int xPercent, int yPercent) {
		return;
	}

	public static void hideNativeBanner(String tag) {
		return;
	}

	/**
	 * Returns whatever SdkCache gives for the url right away, with no listener involved.
	 */
	public static String cacheUrl(String url) {
		return SdkCache.cache().cacheUrl(url, true);
	}

	/**
	 * The Builder's urlListener is looked up when each callback runs, not when caching starts;
	 * with no Builder or listener, results are dropped.
	 */
	public static void cacheUrl(int tag, String url) {
		SdkCache.cache().cacheUrl(tag, url, true, new SdkCache.CacheCallback(){
			@Override
			public void onSuccess(int tag, String result) {
				if (builder != null && builder.urlListener != null) {
					builder.urlListener.onSuccess(tag, result);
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
	
	static DummyConfig config;
	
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
	
	/**
	 * Keys 1 to 3 come from the config and keys 4 to 10 from SdkEnv.env(); e.g. key 4 returns the
	 * screen width as text, such as "1080". Any other key gives "".
	 */
	public static String getConfig(int key) {
		switch (key) {
		case CONFIG_KEY_APP_ID: {
			return config.appId;
		}
		case CONFIG_KEY_LEADER_BOARD_URL: {
			return config.leaderBoardUrl;
		}
		case CONFIG_KEY_API_VERSION: {
			return config.v_api;
		}
		case CONFIG_KEY_SCREEN_WIDTH: {
			return String.valueOf(SdkEnv.env().screenWidth);
		}
		case CONFIG_KEY_SCREEN_HEIGHT: {
			return String.valueOf(SdkEnv.env().screenHeight);
		}
		case CONFIG_KEY_LANGUAGE: {
			return SdkEnv.env().language;
		}
		case CONFIG_KEY_COUNTRY: {
			return SdkEnv.env().country;
		}
		case CONFIG_KEY_VERSION_CODE: {
			return String.valueOf(SdkEnv.env().versionCode);
		}
		case CONFIG_KEY_VERSION_NAME: {
			return SdkEnv.env().versionName;
		}
		case CONFIG_KEY_PACKAGE_NAME: {
			return SdkEnv.env().packageName;
		}
		default: {
			return "";
		}
		}
	}
	
	/**
	 * Looks up another installed package; only the version code and name keys are handled, and any
	 * other key returns "".
	 */
	public static String getConfig(String packageName, int key) {
		switch (key) {
		case CONFIG_KEY_VERSION_CODE: {
			try {
				return String.valueOf(SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "0";
		}
		case CONFIG_KEY_VERSION_NAME: {
			try {
				// String.valueOf receives a String here, which resolves to the Object overload, so
				// a package with no version name gives "null" rather than throwing.
				return String.valueOf(SdkEnv.env().context.getPackageManager().getPackageInfo(packageName, 0).versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "0.0";
		}
		default: {
			return "";
		}
		}
	}
	
	/**
	 * Checks both that the reference exists and that it still holds an activity, so it is harmless
	 * before onCreate or after the activity is gone; the null OK listener just lets the button
	 * close the dialog.
	 */
	public static void alert(final String title, final String message) {
		SdkEnv.post(new Runnable() {
			@Override
			public void run() {
				if (activityWeakReference != null) {
					if (activityWeakReference.get() != null) {
						new AlertDialog.Builder(activityWeakReference.get()).setTitle(title).setMessage(message)
								.setPositiveButton(android.R.string.ok, null).create().show();
					}
				}
			}
		});
	}
}
