package com.viterbi.common.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the maker's base library (not served): text and media-length helpers. The length
 * is measured with Debian's ffprobe, as this host has no media framework.
 */
public class VTBStringBaseUtils {
    public static String toUtf8(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    public static String formatTime2(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The media file's length in milliseconds, or 0 when it can't be read. */
    public static long getLocalVideoDuration(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).redirectInput(new File("/dev/null")).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return p.waitFor() == 0 ? Math.round(Double.parseDouble(out) * 1000) : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
