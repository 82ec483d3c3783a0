package com.jalderel.audio.utils;

public class VTBTimeUtils {
    /** The current time in milliseconds, used to name new files. */
    public static long currentDateParserLong() {
        // Millisecond resolution, so names differ only for calls at least 1 ms apart.
        return System.currentTimeMillis();
    }
}
