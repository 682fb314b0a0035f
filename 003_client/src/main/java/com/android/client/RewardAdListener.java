/*
 * Callback that receives a reward result as a validation flag and an amount.
 */
package com.android.client;

public interface RewardAdListener {
    void onReceiveReward(boolean isValidate, int amount);
}
