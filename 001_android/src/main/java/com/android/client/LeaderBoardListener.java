/*
 * Declares an empty leaderboard listener interface with no callback methods.
 */
package com.android.client;

public interface LeaderBoardListener {
}
