/*
 * Callback interface receiving login, invite and like success flags, a friends string and a
 * challenge score.
 */
package com.android.client;

public interface UserCenterListener {
  void onReceiveLoginResult(boolean success);

  void onReceiveFriends(String j);

  void onReceiveInviteResult(boolean success);

  void onReceiveChallengeResult(int score);

  void onReceiveLikeResult(boolean success);
}
