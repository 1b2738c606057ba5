/*
 * Sends the app's HTTP requests through one shared OkHttp client and routes the replies back. post
 * and silencePost both go to mainPost, which wraps the caller's map with getParams, adds Basic
 * authorization and enqueues the call. An inner OnCallback then either signals the main-thread
 * handler to show the re-login dialog or posts the caller's callback to the main thread. filePost
 * uploads one file as multipart form data and hands its reply to an OnFileCallback directly.
 */
package com.ixtalin.merchants.http;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MD5Util;
import com.ixtalin.merchants.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpService {
    /**
     * Bound to the main looper so that reLogin can show its dialog from replies that arrive on
     * OkHttp's worker threads; -1 is the only message code acted on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                reLogin();
            }
        }
    };

    private static List<String> apis = new ArrayList<String>() {{
    }};

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient okHttpClient = new OkHttpClient();

    static {
        // Replaces the default client with one whose connect timeout is 10 seconds; a connect that
        // exceeds it reaches onFailure as a SocketTimeoutException and is reported with isTimeout
        // true.
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    public static void post(Context context, String url,
                             HashMap<String, Object> params, OnCallback onCallback) {
        mainPost(context, url, params, onCallback, true);
    }

    public static void silencePost(Context context, String url,
                                   HashMap<String, Object> params, OnCallback onCallback) {
        mainPost(context, url, params, onCallback, false);
    }

    public static void mainPost(Context context, final String url,
                                HashMap<String, Object> params, final OnCallback onCallback,
                                Boolean isShow) {
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            RequestBody requestBody = getParams(params);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            String credential = Credentials.basic(
                    "API_USER"
                    , "API_PASSWORD");
            // header() changes the builder itself, so Authorization stays on it and is carried
            // into the request built below; the Request built on this line is discarded.
            requestBuilder.header("Authorization", credential).build();
            Request request = requestBuilder
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .url(url)
                    .post(requestBody)
                    .build();
            Log.e(url + "请求参数", String.valueOf(params.keySet()));
            okHttpClient.newCall(request).enqueue(new OnCallback() {
                @Override
                public void onResult(final JSONObject data, final String errorMsg, final Boolean isTimeout) {
                    Log.e(url + "返回data", JSONUtil.toJsonString(data));
                    // The re-login reply is matched on this exact text; in that case only the
                    // dialog appears and the caller's onCallback never runs.
                    if (!StringUtil.isEmpty(errorMsg) && "请重新登录".equals(errorMsg)) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        // Callers fill their adapters' lists here, so this runs on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onCallback.onResult(data, errorMsg, isTimeout);
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions raised while building or enqueueing, such as those from getParams, are
            // only printed here; onCallback is not called for them.
            e.printStackTrace();
        }
    }

    public static void filePost(Context context, final String url,
                                String filePath, final OnFileCallback onFileCallback) throws IOException {
        try {

            File file = new File(filePath);
            RequestBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(
                            "file",
                            file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                    .addFormDataPart("other_field", "other_field_value")
                    .build();
            Request request = new Request.Builder().url(url)
                    .post(formBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new OnFileCallback() {
                @Override
                public void onResult(String dataJson, String errorMsg, Boolean isTimeout) {
                    Log.e(url, String.valueOf(dataJson));
                    if (!StringUtil.isEmpty(errorMsg) && "请重新登录".equals(errorMsg)) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        // Unlike mainPost, this delivers the result on OkHttp's worker thread, so
                        // callers must switch threads before touching views.
                        onFileCallback.onResult(dataJson, errorMsg, isTimeout);
                    }
                }
            });

        } catch (Exception e) {
            // Failures while building the request are reported synchronously on the caller's
            // thread, with the same message OnFileCallback uses.
            onFileCallback.onResult(null, "文件上传错误", false);
            e.printStackTrace();
        }
    }

    public static RequestBody getParams(Map<String, Object> params) {
        Map<String, Object> newParams = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        // Signature example: a timestamp of 1000 gives the text 1100. That text is followed by
        // Token characters 8 to 23, then characters 22 to 31, then ZSPT, and the whole string is
        // hashed by MD5Util. Token must be at least 32 characters long or substring throws, and
        // mainPost catches that.
        newParams.put("timestamp", timestamp);
        newParams.put("token", Constant.Token);
        newParams.put("signature", MD5Util.MD5(String.valueOf(timestamp + 100L)
                + Constant.Token.substring(8, 24)
                + Constant.Token.substring(22, 32) + "ZSPT"));
        // Caller entries are added last, so a caller key named timestamp, token or signature
        // replaces the generated value.
        newParams.putAll(params);
        return RequestBody.create(JSON, JSONUtil.toJsonString(newParams));
    }

    private static void reLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Constant.Context);
        builder.setTitle("提示");
        builder.setMessage("您的账号已在其他地方登录，请重新登录！");
        builder.show();
    }
}
