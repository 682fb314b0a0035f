/*
 * Describes an HTTP request that runs as a Runnable: run calls the onStart hook, then sends a GET
 * with the params array, a POST with the params map, or a plain GET, passing itself to HttpClient
 * as the result callback. Failures are logged with the URL.
 */
package com.android.network;

import com.android.common.SdkLog;

import java.util.HashMap;

public abstract class Request implements Runnable, HttpClient.OnHttpResult {
	public String url;// 地址
	protected String[] params;// 若为get请求,则是该参数
	protected HashMap<String, String> paramsMap;// 若为post请求,则有此参数
	public int timeOut = 10 * 1000;// 毫秒单位

	public Request(String url) {
		super();
		this.url = url;
	}

	public Request(String url, HashMap<String, String> params) {
		super();
		this.url = url;
		this.paramsMap = params;
	}

	public Request(String url, String... params) {
		super();
		this.url = url;
		this.params = params;
	}

	public final Request setTimeOut(int timeOut) {
		// Values under 1000 are read as seconds, so 10 becomes 10000 ms, while 1000 or more stay
		// milliseconds.
		this.timeOut = timeOut >= 1000 ? timeOut : timeOut * 1000;
		return this;
	}

	public final Request setUrl(String url) {
		this.url = url;
		return this;
	}

	@Override
	public void run() {
		//try开头是捕获可能出现的一些异常
		try {
			// Errors from the hook are only printed, so the request is still sent.
			onStart();//开始回调,默认为空实现
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		// The array wins when both are set.
		if (params != null) {
			HttpClient.get(url, timeOut, this, params);
			//带参数的get请求
		} else if (paramsMap != null) {
			HttpClient.post(url, timeOut, this, paramsMap);
			//若 参数表中存在数据,做一次post请求
		} else {
			//发送请求
			HttpClient.get(url, timeOut, this);
		}
	}

	public void onStart() {
	}

	/*
		发生请求问题返回的信息
	 */
	@Override
	public void onFailure(int code, String exception) {
		SdkLog.log("Server#Url: " + url + " \n Error: " + code + "\n Exception: " + exception);
	}
}
