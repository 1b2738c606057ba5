/*
 * Handles OkHttp failures and non-2xx statuses the same way as OnCallback. A 2xx body counts as
 * success only when returncode parses as an integer and reads exactly 0; the data member is then
 * passed on as a raw string, or null if it is absent. Every other reply is reported as 文件上传错误,
 * including a returncode of 00.
 */
package com.ixtalin.merchants.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.constant.Constant;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OnFileCallback implements Callback {
    public abstract void onResult(String data, String errorMsg, Boolean isTimeout);

    @Override
    public void onFailure(Call call, IOException e) {
        if (e instanceof SocketTimeoutException) {//判断超时异常
            onResult(null, "服务器请求超时", true);
            return;
        }
        onResult(null, "网络服务返回错误。请检查", false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                response.close();
                onResult(null, Constant.SERVIER500, false);
            } else {
                JSONObject returnJson = JSON.parseObject(response.body().string());
                Log.e("返回 " + new Date(), returnJson.toJSONString());
                if (returnJson.getInteger("returncode") != null && returnJson.getString("returncode").equals("0")) {
                    onResult(returnJson.getString("data"), null, false);
                } else {
                    onResult(null, "文件上传错误", false);
                }

            }
        } catch (Exception e) {
            // Exceptions from parsing, or from the subclass's onResult, end here as the same
            // upload error.
            onResult(null, "文件上传错误", false);
            e.printStackTrace();

        }
    }
}
