/*
 * Holds process-wide static state and shared key strings. It keeps the current Context and
 * Activity set by BaseActivity.onResume, a token made once at class load, user fields, broadcast
 * action names and intent keys. It also has a helper that asks for storage permissions.
 */
package com.ixtalin.merchants.constant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.ixtalin.merchants.entity.UserEntity;
import com.ixtalin.merchants.util.MD5Util;

import java.util.UUID;

/**
 * 常量类
 */
public class Constant {

    /**
     * These are assigned on each BaseActivity.onResume, so they point at the most recently resumed
     * screen.
     */
    public static Context Context = null;
    public static Activity Activity = null;

    /**
     * Computed once when the class loads, so it changes on every process start. A random UUID
     * without hyphens is cut to its first 16 hex characters, passed through MD5Util.MD5 and
     * upper-cased.
     */
    public static String Token = MD5Util.MD5(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16)).toUpperCase();

    public static String memberid;

    //notify
    public static final String INTENT_BROADCAST = "android.intent.action.INTENT_BROADCAST";
    public static final String SHOP_BROADCAST = "android.intent.action.SHOP_BROADCAST";
    public static final String MAIN_BROADCAST = "android.intent.action.MAIN_BROADCAST";

    public static final String HANDLE_ERROR = "handlerError";

    public static final String SERVIER500="服务器出错500";

    public static UserEntity UserEntity;

    public static final Integer HANDLE_500 = 500;
    public static final Integer pagesize = 20;

    public static final String BIND_FLAG = "bindFlag";

    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "title";

    public static final String SHOW_NAV = "showNav";
    public static final String bannerJson = "bannerJson";
    public static final String brandJson = "brandJson";
    public static final String advertJson = "advertJson";
    public static final String wpMerchantJson = "wpMerchantJson";
    public static final String caseJson = "caseJson";
    public static final String newestShopJson = "newestShopJson";
    public static final String provinceJson = "provinceJson";

    public static final String provincecode = "provincecode";
    public static final String provincename = "provincename";

    //友盟
    public static String UMENT_APPKEY = "YOUR_UMENG_APPKEY";
    public static String UMENT_CHANNEL = "android";

    public static final String netPicFolder = "/mnt/sdcard/downimg";
    public static final String netPicName = "networkPic";
    public static String loginPhone = "LOGIN_PHONE";
    public static String loginPwd = "LOGIN_PASSWORD";

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only the write permission is checked. When it is missing, read and write are both requested
     * together with request code 1, and the answer arrives later in the activity's
     * onRequestPermissionsResult, not as a return value.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }
}
