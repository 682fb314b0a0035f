/*
 * Callbacks that deliver the results of login, invite, challenge and like requests.
 */
package com.android.client;

public interface UserCenterListener {
	void onReceiveLoginResult(boolean success);
	void onReceiveInviteResult(boolean success);
	void onReceiveChallengeResult(int totalCount);
	void onReceiveLikeResult(boolean success);
}
