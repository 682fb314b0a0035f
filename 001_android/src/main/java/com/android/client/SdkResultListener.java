/*
 * Callback interface for SDK initialization, server extra data and notification data strings.
 */
package com.android.client;

public interface SdkResultListener {
  void onInitialized();

  void onReceiveServerExtra(String extra);

  void onReceiveNotificationData(String extra);
}
