/*
 * Runs blocking HTTP calls through one shared OkHttpClient with a 10-second connect timeout and a
 * 20-second read timeout, and returns the response body as text. Android forbids network calls on
 * the main thread, so these methods are called from background work such as the AsyncTasks.
 */
package com.valrivel.fjwzydtfw.utils;

import android.util.Log;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: OkHttp 网络请求；失败时返回空字符串，不返回 null
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static String doGet(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    public static String doPost(String url, RequestBody body, Headers headers) {
        return execute(new Request.Builder().url(url).headers(headers).post(body).build());
    }

    private static String execute(Request request) {
        // try-with-resources closes the response. Any exception, including a timeout, is logged
        // and becomes empty text, while HTTP error statuses still return their body.
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + request.url(), e);
            return "";
        }
    }

    // 手机系统语言，如 zh-CN
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country, so zh and CN give zh-CN. An empty country leaves a trailing
        // dash, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
