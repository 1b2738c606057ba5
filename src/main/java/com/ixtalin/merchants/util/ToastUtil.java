/*
 * Wraps Toast.makeText with the short duration in one static call.
 */
package com.ixtalin.merchants.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Short toast.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
