/*
 * Sends requests to the app server over two paths. Asynchronous get and post go through one shared
 * loopj AsyncHttpClient with relative paths joined to a fixed base URL. The synchronous post
 * builds a fresh Apache client for each call, form-encodes a map of parameters as UTF-8, and
 * returns the body as a string. The API methods below post to fixed endpoints and either return
 * the raw body or parse it. Cookie and user agent are cached in static fields after their first
 * non-empty value.
 */
package com.cytavel.app.common;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.FortuneBean;
import com.cytavel.app.util.JSONUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.ValidateUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpEngine {
    /**
     * One client instance serves every asynchronous call, so any settings applied to it affect all
     * requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private static String appCookie;
    private static String appUserAgent;

    public static final String UTF_8 = "UTF-8";

    public static final String SUCCESS = "0"; // 成功
    public static final String FAIL = "1"; // 失败
    public static final String ERROR = "error"; // error

    /**
     * The retry loops make one attempt: after the first IOException, time becomes 1, which is not
     * less than 1, so the sleep-and-retry branch is skipped and AppException.network is thrown.
     */
    private static final int RETRY_TIME = 1;
    /**
     * Both timeouts are in milliseconds (20 s): one for opening the connection, one for waiting on
     * socket data.
     */
    private static final int TIMEOUT_CONNECTION = 20000;
    private static final int TIMEOUT_SOCKET = 20000;

    /**
     * Reads the "cookie" property only while the cached value is null or empty, so an empty stored
     * value is read again on every call.
     */
    private static String getCookie(AppContext appContext) {
        if(appCookie == null || appCookie.equals("")) {
            appCookie = appContext.getProperty("cookie");
        }
        return appCookie;
    }

    /**
     * get
     * @param relativeUrl
     * @param params
     * @param responseHandler
     */
    public static void get(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The result is delivered to responseHandler; nothing is returned here.
        client.get(getAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    /**
     * post
     * @param relativeUrl
     * @param params
     * @param responseHandler
     */
    public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    /**
     * get absolute url
     * @param relativeUrl
     * @return
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        // Simple concatenation: "app/today.json" becomes the base URL followed by app/today.json.
        // A leading slash in relativeUrl would give a double slash.
        return "https://j.app-server.example/" + relativeUrl;
    }


    /**
     * Built once with the form host/versionName_versionCode/Android/osRelease/deviceModel/appId,
     * then reused for the rest of the process.
     */
    private static String getUserAgent(AppContext appContext) {
        if(appUserAgent == null || appUserAgent.equals("")) {
            appUserAgent = "app-server.example/"
                    + appContext.getPackageInfo().versionName+"_"+appContext.getPackageInfo().versionCode
                    +"/Android"+"/"+Build.VERSION.RELEASE+"/"+Build.MODEL+"/"
                    + appContext.getAppId();
        }
        return appUserAgent;
    }

    /**
     * Each call returns a new client with browser-compatible cookie handling and the two 20-second
     * timeouts, so no connection or cookie state carries over between requests.
     */
    private static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
        return new DefaultHttpClient(params);
    }

    /**
     * Host is fixed to the server name whatever host the url names; Cookie and User-Agent come
     * from the caller.
     */
    private static HttpGet getHttpGet(String url, String cookie, String userAgent) {
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Host", "j.app-server.example");
        httpGet.setHeader("Connection", "Keep-Alive");
        httpGet.setHeader("Cookie", cookie);
        httpGet.setHeader("User-Agent", userAgent);
        return httpGet;
    }

    private static HttpPost getHttpPost(String url, String cookie, String userAgent) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Host", "j.app-server.example");
        httpPost.setHeader("Connection", "Keep-Alive");
        httpPost.setHeader("Cookie", cookie);
        httpPost.setHeader("User-Agent", userAgent);
        return httpPost;
    }

    /**
     * Sends a GET with the cached cookie and user agent. A non-200 status becomes
     * AppException.http with that status. An IOException ends in AppException.network, because
     * time is incremented both in the catch and by the loop. On success it returns the body
     * decoded by EntityUtils.
     */
    private static String get(AppContext appContext, String url) throws AppException {
        String cookie = getCookie(appContext);
        String userAgent = getUserAgent(appContext);

        String rsStr = "";
        for(int time=0;time<RETRY_TIME;time++){
            try{
                HttpClient httpClient = getHttpClient();
                HttpGet httpGet = getHttpGet(url, cookie, userAgent);
                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if(statusCode != HttpStatus.SC_OK){
                    throw AppException.http(statusCode);
                }
                rsStr = EntityUtils.toString(response.getEntity());
                break;
            } catch (IOException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {}
                    continue;
                }
                e.printStackTrace();
                throw AppException.network(e);
            }
        }

        return rsStr;
    }

    /**
     * post
     * @param url
     * @param params
     * @return
     * @throws AppException
     */
    public static String post(String url, Map<String,String> params) throws AppException {
        UrlEncodedFormEntity entity = null;
        if(params != null){
            List<NameValuePair> postParams = new ArrayList<>();
            Set<String> keys = params.keySet();
            for(String key : keys){
                String value = params.get(key);
                postParams.add(new BasicNameValuePair(key, value));
            }
            try {
                entity = new UrlEncodedFormEntity(postParams, UTF_8);
            } catch (UnsupportedEncodingException e) {}
        }

        String responseBody = "";
        int time = 0;
        do {
            try {
                HttpClient httpClient = getHttpClient();
                // The request is built here rather than through getHttpPost, so it carries no
                // Cookie, Host or User-Agent header.
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                if(statusCode != HttpStatus.SC_OK){
                    throw AppException.http(statusCode);
                }
                responseBody = EntityUtils.toString(response.getEntity());
                break;
            } catch (IOException e) {
                // The loop ends by break on a 200 response or by a throw; with RETRY_TIME at 1 the
                // while condition is never reached with time below 1 after a failure.
                time++;
                if(time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.network(e);
            }
        } while(time < RETRY_TIME);
        return responseBody;
    }

    /**
     * A date that fails ValidateUtils.validateDate is sent as an empty string. Network and HTTP
     * errors propagate as AppException. A body without a "fortune" object, or one JSONUtils cannot
     * map, makes the method return null instead of throwing.
     */
    public static FortuneBean getFortune(String constellation, String date, Context context) throws AppException {
        FortuneBean bean = null;
        if(!ValidateUtils.validateDate(date)){
            date = "";
        }
        String uid = Config.App.getUid();

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("constellation", constellation);
        params.put("date", date);
        String response = post("https://j.app-server.example/app/today.json", params);
        try {
            JSONObject forObj = new JSONObject(response).getJSONObject("fortune");
            bean = JSONUtils.toBean(FortuneBean.class, forObj);
        } catch (Exception e) {
            AppException.json(e);
            bean = null;
        }

        return bean;
    }

    /**
     * Returns true only when the response's "ret" field converts to 0. Any failure, whether
     * network, HTTP status, missing field or bad JSON, is swallowed and gives false. mobile_type
     * is always sent as "1".
     */
    public static boolean uploadCID(Context context, String clientId) {
        boolean rsResult = false;
        String uid = Config.App.getUid();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("clientId", clientId);
        params.put("mobile_type", "1");
        try {
            String response = post("https://j.app-server.example/app/clientId.json", params);
            String ret = new JSONObject(response).getString("ret");
            if(StringUtils.string2Int(ret) == 0){
                rsResult = true;
            }
        } catch (Exception e) {}
        return rsResult;
    }

    /**
     * oldAccount and uid are added only when use_type is "3" and both are non-null. A null
     * use_type throws NullPointerException on the equals call. On AppException the method returns
     * an empty string, so callers cannot tell a failure from an empty body.
     */
    public static String getIdentCode(String account, String use_type, String oldAccount, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("use_type", use_type);
        if(use_type.equals("3")) {
            if (oldAccount != null && uid != null) {
                params.put("oldAccount", oldAccount);
                params.put("uid", uid);
            }
        }
        String result = "";
        try {
            result = post("https://j.app-server.example/app/identCode.json", params);
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The server field names differ from the parameter names: week is sent as birthday_type and
     * day as birthday. On AppException the method returns an empty string.
     */
    public static String register(String account, String identCode, String password,
                                  String name, String city, String week, String day, String imei,
                                  String clientId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("mobile_type", "1");
        params.put("identCode", identCode);
        params.put("password", password);
        params.put("name", name);
        params.put("city", city);
        params.put("birthday_type", week);
        params.put("birthday", day);
        params.put("imei", imei);
        params.put("clientId", clientId);
        String result = "";
        try {
            result = post("https://j.app-server.example/app/register.json", params);
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike register, this method lets AppException propagate. A missing clientId in the config
     * is sent as an empty string. The imei field carries the value of Config.App.getUid().
     */
    public static String login(Context context, String account, String password) throws AppException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        String clientId = Config.getConfig(context, "clientId");
        if(StringUtils.isEmpty(clientId)){
            clientId = "";
        }
        params.put("imei", Config.App.getUid());
        params.put("clientId", clientId);
        params.put("mobile_type", "1");
        return post("https://j.app-server.example/app/login.json", params);

    }

    /**
     * A null or empty name or cityName is left out of the request. Failures are printed, and an
     * empty string is returned.
     */
    public static String changeNameOrCity(Context context, String name, String cityName) {
        String result = "";
        /*
        需要参数:
        uid
        可选参数：name,city
        */
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", Config.App.getUid());
        if(!StringUtils.isEmpty(name)){
            params.put("name", name);
        }
        if(!StringUtils.isEmpty(cityName)){
            params.put("city", cityName);
        }
        try {
            result = post("https://j.app-server.example/app/changeInfo.json", params);
        } catch (AppException e) {
            e.printStackTrace();
            AppException.http(e);
        }
        return result;
    }
}
