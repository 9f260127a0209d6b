package com.cytavel.app.bean;

import org.json.JSONObject;

/**
 * 服务器返回的错误信息
 */
public class ErrorBean {

	private String error;

	public ErrorBean(JSONObject json) {
		// optString gives an empty string when the key is missing.
		error = json.optString("error");
	}

	public String getError() {
		return error;
	}
}
