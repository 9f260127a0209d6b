/*
 * Parses one detail JSON object into memo, content, count and a list of Urls entries.
 */
package com.cytavel.app.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieDetailBean {

    private String memo;
    private String content;
    private String count;
    private ArrayList<Urls> urls;

    public MovieDetailBean(JSONObject json) {

        // optString gives an empty string for a missing key, so these fields are never null after
        // construction.
        memo = json.optString("memo");
        content = json.optString("content");
        count = json.optString("count");

        urls = new ArrayList<Urls>();
        // "urls" may arrive as an array or as a single object; both become a list, array entries
        // that are not objects are skipped, and when neither form is present the list stays empty
        // rather than null.
        JSONArray arrayUrls = json.optJSONArray("urls");
        JSONObject item = null;
        if (arrayUrls != null) {
            for (int i = 0, len = arrayUrls.length(); i < len; i++) {
                item = arrayUrls.optJSONObject(i);
                if (item != null) {
                    urls.add(new Urls(item));
                }
            }
        } else {
            item = json.optJSONObject("urls");
            if (item != null) {
                urls.add(new Urls(item));
            }
        }

    }

    public String getMemo() {
        return memo;
    }

    public ArrayList<Urls> getUrls() {
        return urls;
    }

    public String getCount() {
        return count;
    }

    public String getContent() {
        return content;
    }

}
