package com.ixtalin.merchants.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Short toast. Does nothing without a context (a fragment that is no longer attached).
     */
    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
