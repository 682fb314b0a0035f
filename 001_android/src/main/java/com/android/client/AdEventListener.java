package com.android.client;

import com.android.common.SdkLog;

/**
 * register client receive ad event callbacks
 *
 */
public class AdEventListener {
    /** ad type is fullscreen ad */
    public static final int AD_TYPE_FULL = 1;
    /** ad type is videoscreen ad */
    public static final int AD_TYPE_VIDEO = 2;
    /** ad type is banner ad */
    public static final int AD_TYPE_BANNER = 3;
    /** ad type is native ad */
    public static final int AD_TYPE_NATIVE = 5;
    /** ad type is Gif Icon */
    public static final int AD_TYPE_GIF_ICON = 6;


    /**
     * when ad is shown
     * @param tag trackTag
     * @param vendor ad platform
     * @param type ad type
     */
    public void onAdShow(String tag, String vendor, int type) {
        SdkLog.log("AE#show " + vendor + " " + type);
    }

    /**
     * when ad is clicked
     * @param tag trackTag
     * @param vendor ad platform
     * @param type ad type
     */
    public void onAdClicked(String tag, String vendor, int type) {
        SdkLog.log("AE#clicked " + vendor + " " + type);
    }
}
