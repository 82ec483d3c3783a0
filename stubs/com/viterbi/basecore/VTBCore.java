package com.viterbi.basecore;

import android.app.Activity;

/**
 * Plain stand-in for the maker's ad/stat SDK (an ad service, not rebuilt): init finishes at once.
 */
public class VTBCore {
    public interface VTBCoreInitCallback {
        void initFinish();
    }

    public static void init(Activity activity, String channel, VTBCoreInitCallback callback) {
        callback.initFinish();
    }
}
