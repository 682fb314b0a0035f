package com.android.client;

import com.android.common.SdkLog;

/**
 * ad callback listener
 */
public class AdListener {

    /**
     * when banner ad is show
     */
    public void onAdShow() {
        SdkLog.log("onAdShow");
    }

    /**
     * when full video screen ad is closed or banner ad is closed after click
     */
    public void onAdClosed() {
        SdkLog.log("onAdClosed");
    }

    /**
     * when ad is clicked by user
     */
    public void onAdClicked() {
        SdkLog.log("onAdClicked");
    }

    /**
     * when ad show fails
     */
    public void onAdShowFails() {
        SdkLog.log("onAdShowFails");
    }

    /**
     * when user close video ad, then call back with skipped state
     * @param skipped user skipped video play
     */
    public void onAdReward(boolean skipped) {
        SdkLog.log("onAdReward skipped " + skipped);
    }

    /**
     * when banner, video, full screen ad is preloaded successfully
     */
    public void onAdLoadSuccess() {
        SdkLog.log("load success");
    }

    /**
     * when ad is preloaded fails
     */
    public void onAdLoadFails() {
        SdkLog.log("load fails");
    }
}
