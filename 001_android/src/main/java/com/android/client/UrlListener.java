package com.android.client;

/**
 * listener for url request results
 *
 */
public interface UrlListener {
    void onSuccess(int msgId, String json);

    void onFailure(int statusCode);
}
