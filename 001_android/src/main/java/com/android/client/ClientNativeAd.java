/*
 * Declares callback interfaces for native ad clicks, scroll offsets and load results, and returns
 * the same fixed placeholder string as both tracking tag and id.
 */
package com.android.client;

import android.view.View;

public class ClientNativeAd {
  public interface NativeAdClickListener {
    void onNativeAdClicked(ClientNativeAd nativeAd);
  }

  public interface NativeAdScrollListener {
    void onNativeAdScrolled(float offset);
  }

  public interface NativeAdLoadListener {

    void onNativeAdLoadSuccess(View v);

    void onNativeAdLoadFails();
  }

  public String getTrackTag() {
    return "test native";
  }

  public String getId() {
    return "test native";
  }

}
