package com.viterbi.common.utils;

import android.util.Log;

/**
 * Stand-in for the maker's base library (not served): error-level logging.
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
