/*
 * Reads the cached raw/default.json text and keeps its values as strings: API version, app id,
 * leaderboard URL and the data object.
 */
package com.android.client;

import com.android.common.SdkCache;

import org.json.JSONObject;

public class DummyConfig {

    String v_api = "0";
    String appId = "0";
    String leaderBoardUrl = "http://www.baidu.com";
    String data = "{}";

    public DummyConfig() {
        String json = SdkCache.cache().readText("raw/default.json", true, false);
        // Any error, such as a missing data object, stops parsing there; fields parsed before it
        // keep their new values, later ones keep defaults.
        try {
            JSONObject jsonObject = new JSONObject(json);
            v_api = String.valueOf(jsonObject.optInt("v_api"));
            appId = String.valueOf(jsonObject.optInt("appid"));
            leaderBoardUrl = jsonObject.optString("leader_board_url");
            data = jsonObject.optJSONObject("data").toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
