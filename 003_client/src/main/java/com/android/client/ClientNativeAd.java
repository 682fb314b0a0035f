/*
 * Native ad object whose id and track tag are both the fixed text "test native", with callback
 * interfaces for clicks and scroll visibility.
 */
package com.android.client;

public class ClientNativeAd {
    public interface NativeAdClickListener {
        void onNativeAdClicked(ClientNativeAd ad);
    }

    public interface NativeAdScrollListener {
        void onNativeAdScrolled(float visibility);
    }

    public String getId() {
        return "test native";
    }

    public String getTrackTag() {
        return "test native";
    }
}
