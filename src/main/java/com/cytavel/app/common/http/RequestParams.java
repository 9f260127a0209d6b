/*
 * String map whose chainable with method builds request parameters fluently.
 */
package com.cytavel.app.common.http;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String> {

    public RequestParams with(String key, String value) {
        put(key, value);
        return this;
    }
}
