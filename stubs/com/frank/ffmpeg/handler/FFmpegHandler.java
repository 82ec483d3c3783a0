package com.frank.ffmpeg.handler;

import android.os.Handler;

import com.frank.ffmpeg.listener.OnHandleListener;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ffmpeg wrapper library (not served): runs Debian's ffmpeg with the given
 * arguments and no input, reporting its output lines, progress in seconds and exit code.
 */
public class FFmpegHandler {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");

    public FFmpegHandler(Handler handler) {
    }

    public void executeSync(String[] commands, OnHandleListener listener) {
        listener.onBegin();
        int result = -1;
        String last = "";
        try {
            // Runs the host's ffmpeg as a separate process with input from /dev/null, whereas the
            // library runs its own bundled native ffmpeg inside the app.
            Process process = new ProcessBuilder(commands).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
            int duration = 0;
            Scanner lines = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
            while (lines.hasNext()) {
                last = lines.next();
                listener.onMsg(last);
                Matcher d = DURATION.matcher(last);
                if (d.find()) {
                    duration = seconds(d);
                }
                Matcher t = TIME.matcher(last);
                if (t.find()) {
                    listener.onProgress(seconds(t), duration);
                }
            }
            result = process.waitFor();
        } catch (Exception e) {
            last = String.valueOf(e.getMessage());
        }
        listener.onEnd(result, last);
    }

    private static int seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
    }
}
