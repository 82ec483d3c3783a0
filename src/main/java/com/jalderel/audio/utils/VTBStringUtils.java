package com.jalderel.audio.utils;

import android.content.Context;

import java.io.File;

public class VTBStringUtils {
    /** The app's own folder of that name, created when missing. */
    public static String getBaseFilePath(Context context, String folder) {
        File dir = new File(context.getExternalFilesDir(null), folder);
        // mkdirs returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
