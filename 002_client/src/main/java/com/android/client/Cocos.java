/*
 * Static bridge between the game's native code and the Android SDK layer. Calls from the game go
 * through one-line static wrappers into AndroidSdk or SdkEnv. Results come back through the native
 * methods declared at the top. onCreate wires that return path: it builds one listener per SDK
 * area (general, payment, URL cache, ads, user center) and hands them to AndroidSdk through its
 * Builder. onCreate has to run before any result can reach native code, since it is the only place
 * these listeners are registered.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;

import com.android.common.SdkEnv;

import java.util.Map;

public class Cocos {

	/**
	 * Implemented in native code; receives the reward-ad outcome, with the first argument carrying
	 * the ad listener's success flag and the second its reward amount. Calling any of these native
	 * methods before the library that implements them is loaded throws UnsatisfiedLinkError.
	 */
	public static native void rr(boolean hasVideo, int reward);

	/**
	 * Payment result for a bill id; the status codes sent from onCreate are 0 for success, 1 for
	 * canceled and 2 for failed.
	 */
	public static native void pr(int billId, int status);
	
	/**
	 * Called with no arguments when the SDK reports that the payment system is usable.
	 */
	public static native void pv();
	
	// 社交
	public static native void sns(int status, boolean success, int reward);
	
	public static native void sr(int key, boolean success, String info);

	// 缓存 URL
	public static native void url(int key, boolean success, String path);

	// 排行榜
	public static native void lb(boolean submitOrShow, boolean success, String name, String value);

	/**
	 * Values for the first argument of sns, telling native code which social action a result
	 * belongs to.
	 */
	public static final int SNS_RESULT_LOGIN = 1;
	public static final int SNS_RESULT_INVITE = 2;
	public static final int SNS_RESULT_CHALLENGE = 3;
	public static final int SNS_RESULT_LIKE = 4;

	/**
	 * 初始化 SDK，负责所有回调
	 * @param context 上下文，大多数情况下是当前 Activity
	 */
	public static void onCreate(Activity context) {
		// All three callbacks are empty, so these SDK events never reach native code.
		SdkResultListener sdkListener = new SdkResultListener() {
			@Override
			public void onInitialized() {
			}

			@Override
			public void onReceiveServerExtra(String info) {
			}

			@Override
			public void onReceiveNotificationData(final String key) {
			}
		};
		// Maps each payment outcome to a status code for pr; for example, a canceled payment with
		// id 7 becomes pr(7, 1).
		PaymentResultListener paymentListener = new PaymentResultListener() {
			@Override
			public void onPaymentSystemValid() {
				Cocos.pv();
			}

			@Override
			public void onPaymentSuccess(int payId) {
				Cocos.pr(payId, 0);
			}

			@Override
			public void onPaymentFail(int payId) {
				Cocos.pr(payId, 2);
			}

			@Override
			public void onPaymentCanceled(int payId) {
				Cocos.pr(payId, 1);
			}
		};
		UrlListener urlListener = new UrlListener() {
			@Override
			public void onSuccess(int key, String path) {
				Cocos.url(key, true, path);
			}

			@Override
			public void onFailure(int key) {
				// Failure still sends a non-null path, paired with false, so native code receives
				// the same argument shape in both cases.
				Cocos.url(key, false, "");
			}
		};
		// Only the reward callback is forwarded; the full, video, banner and cross ad events are
		// dropped here.
		AdListener adListener = new AdListener() {
			@Override
			public void onReceiveReward(boolean success, int reward) {
				Cocos.rr(success, reward);
			}

			@Override
			public void onFullAdClosed() {
			}

			@Override
			public void onFullAdClicked() {
			}

			@Override
			public void onVideoAdClosed() {
			}

			@Override
			public void onBannerAdClicked() {
			}

			@Override
			public void onCrossAdClicked() {
			}
		};
		// Login, invite and like send reward 0 because their callbacks carry only a flag.
		UserCenterListener userCenterListener = new UserCenterListener() {
			@Override
			public void onReceiveLoginResult(boolean success) {
				Cocos.sns(SNS_RESULT_LOGIN, success, 0);
			}

			@Override
			public void onReceiveInviteResult(boolean success) {
				Cocos.sns(SNS_RESULT_INVITE, success, 0);
			}

			@Override
			public void onReceiveChallengeResult(int reward) {
				// The challenge callback has no success flag, so success is derived from the
				// reward: reward 5 gives sns(3, true, 5), and reward 0 gives sns(3, false, 0).
				Cocos.sns(SNS_RESULT_CHALLENGE, reward != 0, reward);
			}

			@Override
			public void onReceiveLikeResult(boolean success) {
				Cocos.sns(SNS_RESULT_LIKE, success, 0);
			}
			
		};
		AndroidSdk.Builder builder = new AndroidSdk.Builder();
		// The general AdListener is registered through setRewardAdListener; all five listeners go
		// into one builder, which is passed to AndroidSdk.onCreate together with the Activity.
		builder.setSdkResultListener(sdkListener)
										.setPaymentResultListener(paymentListener)
										.setUrlListener(urlListener)
										.setRewardAdListener(adListener)
										.setUserCenterListener(userCenterListener);
		AndroidSdk.onCreate(context, builder);
	}

	/**
	 * The lifecycle wrappers pass straight to AndroidSdk; besides onCreate, only onResume takes
	 * the Activity.
	 */
	public static void onStart() {
		AndroidSdk.onStart();
	}

	public static void onStop() {
		AndroidSdk.onStop();
	}

	public static void onPause() {
		AndroidSdk.onPause();
	}

	public static void onResume(Activity context) {
		AndroidSdk.onResume(context);
	}

	public static void onDestroy() {
		AndroidSdk.onDestroy();
	}

	/**
	 * Passes the result triple through unchanged, so AndroidSdk sees exactly what the Activity
	 * received.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		AndroidSdk.onActivityResult(requestCode, resultCode, data);
	}

	// 显示 Banner 广告
	public static void showBanner(int pos) {
		AndroidSdk.showBanner(pos);
	}
	
	// 显示 Banner 广告
	public static void showBanner(String type, int pos) {
		AndroidSdk.showBanner(pos);
	}

	public static void closeBanner() {
		AndroidSdk.closeBanner();
	}

	public static void showFullAd(String type) {
		AndroidSdk.showFullAd(type);
	}

	// 显示奖励视频广告，如果播放成功，将会有回调通知
	public static void showRewardAd(int type) {
		// The outcome does not come back as a return value; it arrives through
		// adListener.onReceiveReward and then the native rr.
		AndroidSdk.showRewardAd(type);
	}
	
	// 判断当前是否有奖励视频广告可以播放
	public static boolean hasRewardAd() {
		return AndroidSdk.hasRewardAd();
	}
	
	// 显示奖励视频广告，如果播放成功，将会有回调通知
	public static void showRewardAd(String type, int kind) {
		AndroidSdk.showRewardAd(kind);
	}
	
	// 判断当前是否有奖励视频广告可以播放
	public static boolean hasRewardAd(String type) {
		return AndroidSdk.hasRewardAd();
	}

	public static void pay(int id) {
		AndroidSdk.pay(id);
	}
	
	public static void query(int id) {
		AndroidSdk.query(id);
	};

	public static void share() {
		AndroidSdk.share();
	}

	// 打开评分页面
	public static void rate() {
		AndroidSdk.rateUs();
	}

	// 打开更多游戏页面
	public static void moreGame() {
		AndroidSdk.moreGame();
	}

	public static void trackEvent(String category, String action, String label, int value) {
		AndroidSdk.track(category, action, label, value);
	}

	public static void track(String label, String action) {
		AndroidSdk.track(label, action);
	}

	public static void track(String label) {
		AndroidSdk.track(label);
	}

	public static void showNative(String type, int yPercent) {
		// Always passes HIDE_BEHAVIOR_NO_HIDE as the hide behavior; yPercent goes through
		// unchanged.
		AndroidSdk.showNativeAdScrollView(type, AndroidSdk.HIDE_BEHAVIOR_NO_HIDE, yPercent);
	}

	public static void hideNative(String type) {
		AndroidSdk.hideNativeAdScrollView(type);
	}

	public static boolean hasNative(String type) {
		// Queries with NATIVE_AD_TYPE_ALL rather than a narrower native ad kind.
		return AndroidSdk.hasNativeAd(type, AndroidSdk.NATIVE_AD_TYPE_ALL);
	}
	
	public static String getExtraData() {
		return AndroidSdk.getExtraData();
	}
	
	// 通知退出游戏
	public static void onQuit() {
		AndroidSdk.onQuit();
	}

	public static void login() {
		AndroidSdk.login();
	}

	public static void logout() {
		AndroidSdk.logout();
	}

	public static boolean isLogin() {
		return AndroidSdk.isLogin();
	}

	public static void invite() {
		AndroidSdk.invite();
	}

	public static void challenge(String identifier, String message) {
		AndroidSdk.challenge(identifier, message);
	}

	public static String me() {
		return AndroidSdk.me();
	}

	public static String friends() {
		return AndroidSdk.friends();
	}

	public static void like() {
		AndroidSdk.like();
	}
	
	/******************** 联网检测 **********************/

	public static boolean isNetworkConnected() {
		// Network state comes from SdkEnv rather than AndroidSdk, as do the app helpers further
		// down.
		return SdkEnv.isNetworkConnected();
	}
	
	/**
	 * This form returns a String directly, while the keyed form below returns nothing; urlListener
	 * is the shown path that delivers a key and path back to native code.
	 */
	public static String cacheUrl(String url) {
		return AndroidSdk.cacheUrl(url);
	}
	
	public static void cacheUrl(int type, String url) {
		AndroidSdk.cacheUrl(type, url);
	}
	
	/**
	 * Two lookups exist: one by integer key, and one by string key plus platform; both return
	 * AndroidSdk's String unchanged.
	 */
	public static String getConfig(int key) {
		return AndroidSdk.getConfig(key);
	}
	
	public static String getConfig(String key, int platform) {
		return AndroidSdk.getConfig(key, platform);
	}
	
	/******************** 系统提示框 **********************/
	
	public static void alert(String title, String message) {
		// Shows a system dialog through AndroidSdk with the given title and message.
		AndroidSdk.alert(title, message);
	}

	/******************** 系统外连应用 **********************/

	public static boolean hasApp(String pkg) {
		return SdkEnv.hasApp(pkg);
	}

	public static void launchApp(String pkg) {
		SdkEnv.launchApp(pkg);
	}

	public static void getApp(String pkg) {
		// Opens the store listing for pkg, always with the fixed second argument "cocos".
		SdkEnv.openPlayStore(pkg, "cocos");
	}

	/******************** 友盟统计 **********************/
	public static void UM_setPlayerLevel(int level) {
		// Analytics wrappers: each passes its arguments unchanged to the AndroidSdk method of the
		// same name.
		AndroidSdk.UM_setPlayerLevel(level);
	}

	public static void UM_onEvent(String eventId) {
		AndroidSdk.UM_onEvent(eventId);
	}
	public static void UM_onEvent(String eventId, String label) {
		AndroidSdk.UM_onEvent(eventId, label);
	}
	public static void UM_onEvent(String eventId, Map<String, String> param) {
		AndroidSdk.UM_onEvent(eventId, param);
	}
	public static  void UM_onEventValue(String eventId, Map<String, String> param, int value) {
		AndroidSdk.UM_onEventValue(eventId, param, value);
	}
	
	public static void UM_onPageStart(String page) {
		AndroidSdk.UM_onPageStart(page);
	}
	public static  void UM_onPageEnd(String page) {
		AndroidSdk.UM_onPageEnd(page);
	}
	
	public static void UM_startLevel(String levelId) {
		AndroidSdk.UM_startLevel(levelId);
	}
	public static void UM_failLevel(String levelId) {
		AndroidSdk.UM_failLevel(levelId);
	}
	public static void UM_finishLevel(String levelId) {
		AndroidSdk.UM_finishLevel(levelId);
	}
	/**
	 * The two doubles, the coin string and the count go through in the same order they arrive.
	 */
	public static void UM_pay(double all, String coin, int count, double virtualPrice) {
		AndroidSdk.UM_pay(all, coin, count, virtualPrice);
	}
	public static void UM_buy(String item, int count, double price) {
		AndroidSdk.UM_buy(item, count, price);
	}
	public static void UM_use(String item, int count, double price) {
		AndroidSdk.UM_use(item, count, price);
	}
	/**
	 * The state value is forwarded as is, with no range check on this side.
	 */
	public static void UM_bonus(String item, int count, double price, int state) {
		AndroidSdk.UM_bonus(item, count, price, state);
	}

}
