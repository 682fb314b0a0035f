/*
 * Reads cached raw/default.json into string fields when constructed, keeping the preset defaults
 * for anything not reached if reading or parsing fails, and rebuilds the data section as a
 * JSONObject on request.
 */
package com.android.client;

import com.android.common.SdkCache;

import org.json.JSONException;
import org.json.JSONObject;

public class DummyConfig {
    String v_api = "0";
    String appId = "0";
    String leaderBoardUrl = "http://www.baidu.com";
    String data = "{}";

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public DummyConfig() {
        String js=SdkCache.cache().readText("raw/default.json", true,false);
        try {
            JSONObject j = new JSONObject(js);
            // optInt yields 0 for a missing or non-numeric key, so these become "0" rather than
            // failing.
            v_api=String.valueOf(j.optInt("v_api"));
            appId=String.valueOf(j.optInt("appid"));
            leaderBoardUrl=j.optString("leader_board_url");
            // A missing "data" object makes optJSONObject return null, and the resulting exception
            // is caught, leaving data at "{}".
            data=j.optJSONObject("data").toString();
        }catch (Exception|Error e){
            e.printStackTrace();
        }
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // Resetting to "{}" stops every later call from failing on the same bad text.
            data = "{}";
            try {
                return new JSONObject(data);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }
}
