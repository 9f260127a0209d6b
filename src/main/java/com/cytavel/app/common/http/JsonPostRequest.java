/*
 * Volley POST request that sends form parameters and parses the response body as a JSONObject,
 * handing it to the listener on success and a ParseError to the error listener otherwise.
 */
package com.cytavel.app.common.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以表单参数 POST，返回 JSONObject 的 Volley 请求
 */
public class JsonPostRequest extends Request<JSONObject> {

	private RequestParams params;
	private Response.Listener<JSONObject> listener;

	public JsonPostRequest(String url, RequestParams params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley encodes this map as the form body, so RequestParams is returned directly as the
		// Map.
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response's Content-Type header, falling back to Volley's
			// default when none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JSONException e) {
			// A body in an unknown charset or one that is not valid JSON becomes a ParseError,
			// which Volley passes to the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
