/*
 * Sends POST requests through one shared loopj AsyncHttpClient, joining each relative path onto a
 * fixed server root; the handler receives the answer asynchronously.
 */
package com.cytavel.app.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步请求服务器，地址为相对于服务器根目录的路径
 */
public class AsyncClient {

	private static final String BASE_URL = "https://j.app-server.example/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation: because the root ends with a slash, a relative path that starts
		// with one produces a double slash.
		return BASE_URL + relativeUrl;
	}
}
