/*
 * Loads default SDK settings from the cached raw/default.json and keeps the field defaults if
 * reading or parsing fails.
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
		String content = SdkCache.cache().readText("raw/default.json", true, false);
		try {
			JSONObject json = new JSONObject(content);
			// optInt gives 0 for a missing key, so an absent id becomes "0".
			v_api = String.valueOf(json.optInt("v_api"));
			appId = String.valueOf(json.optInt("appid"));
			leaderBoardUrl = json.optString("leader_board_url");
			// If the data object is missing, toString throws, so data stays "{}" while earlier
			// fields keep their parsed values.
			data = json.optJSONObject("data").toString();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
