package com.jalderel.audio.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** Deletes the file; true when it is gone. */
    public static boolean delete(Context context, String path) {
        return new File(path).delete();
    }

    /** Renames the file within its folder: the new path, or "" when that name is taken or the rename fails. */
    public static String reName(String path, String newName) {
        File file = new File(path);
        // newName stays in the same folder: /a/b.mp3 with "c.mp3" gives /a/c.mp3.
        File renamed = new File(file.getParentFile(), newName);
        // An existing target is refused before renaming, so no file is overwritten.
        if (renamed.exists() || !file.renameTo(renamed)) {
            return "";
        }
        return renamed.getPath();
    }
}
