/*
 * Turns an OkHttp reply into a single onResult(data, errorMsg, isTimeout) call that subclasses
 * implement, running on OkHttp's worker thread. Transport failures and non-2xx statuses become
 * fixed messages. A 2xx body is parsed as JSON and read in the returncode/data form, or in the
 * success/msg form when returncode is absent.
 */
package com.ixtalin.merchants.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.util.StringUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OnCallback implements Callback {
    public abstract void onResult(JSONObject data, String errorMsg, Boolean isTimeout);

    @Override
    public void onFailure(Call call, IOException e) {
        if (e instanceof SocketTimeoutException)//判断超时异常
        {
            onResult(null, "服务器请求超时", true);
            return;
        }
        onResult(null, "网络服务返回错误。请检查", false);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try{
            if(!response.isSuccessful())
            {
                response.close();
                onResult(null, Constant.SERVIER500, false);
            }
            else
            {
                JSONObject returnJson = JSON.parseObject(response.body().string());
                Log.e("返回 " + new Date(), returnJson.toJSONString());
                // Example: returncode "0" with data {"id":1} yields onResult({"id":1}, null,
                // false); returncode 1 with data {"erroMsg":"x"} yields errorMsg x. A non-numeric
                // returncode makes getInteger throw, and a data value that is not an object makes
                // getJSONObject throw; both end in the catch below.
                if (returnJson.getInteger("returncode") != null) {
                    if (!StringUtil.isBlank(returnJson.getString("data"))) {
                        JSONObject data = returnJson.getJSONObject("data");
                        if (returnJson.getString("returncode").equals("0")) {
                            onResult(data, null, false);
                        } else {
                            if (data != null) {
                                // errMsg wins when both keys are present.
                                if (data.getString("errMsg") != null || data.getString("erroMsg") != null)
                                    onResult(null, data.getString("errMsg") != null ? data.getString("errMsg") : data.getString("erroMsg"), false);
                                else
                                    onResult(null, "没有errorMsg", false);

                            }

                        }
                    } else {
                        // An empty-string data with returncode 0 yields an empty object. If data
                        // is absent altogether and returncode is 0, neither branch matches, so
                        // onResult is not called.
                        if ("".equals(returnJson.getString("data")) && returnJson.getString("returncode").equals("0")) {
                            onResult(new JSONObject(), null, false);
                        } else if (!returnJson.getString("returncode").equals("0")) {
                            onResult(null, "服务器返回错误, 请稍后再试!", false);
                        }

                    }

                } else
                {
                    if (returnJson.getString("success") != null) {
                        if (returnJson.getString("success").equals("true")) {
                            // In this form the whole reply object is passed as data, not a data
                            // member.
                            onResult(returnJson, null, false);
                        } else {
                            if (returnJson.getString("msg") != null) {
                                onResult(null, returnJson.getString("msg"), false);

                            } else {
                                onResult(null, "服务器返回错误, 请稍后再试!", false);
                            }

                        }

                    } else {
                        onResult(null, "服务器返回错误, 请稍后再试!", false);
                    }
                }
            } }catch(Exception ex){
            // onResult is called inside the try, so an exception thrown by a subclass's onResult
            // also lands here and triggers a second onResult with this message.
            onResult(null, "服务器接口错误, 请稍后再试!", false);
            ex.printStackTrace();

        }
    }
}
