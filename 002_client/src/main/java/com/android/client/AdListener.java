/*
 * Callbacks for ad outcomes: rewards, closed full and video ads, and ad clicks.
 */
package com.android.client;

public interface AdListener {
	void onReceiveReward(boolean success, int reward);
	void onFullAdClosed();
	void onFullAdClicked();
	void onVideoAdClosed();
	void onBannerAdClicked();
	void onCrossAdClicked();
}
