/*
 * Stand-in for the Renren SDK's response: the JSON array a request answered with.
 */
package com.renn.rennsdk;

import org.json.JSONArray;
import org.json.JSONException;

public class RennResponse {
	private final String body;

	public RennResponse(String body) {
		this.body = body;
	}

	public JSONArray getResponseArray() throws JSONException {
		return new JSONArray(body);
	}
}
