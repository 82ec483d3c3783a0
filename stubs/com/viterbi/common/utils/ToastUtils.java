package com.viterbi.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's base library (not served): a short toast on the running application.
 */
public class ToastUtils {
    public static void showShort(String msg) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            LogUtil.e("ToastUtils", msg);
        }
    }
}
