package com.frank.ffmpeg.listener;

/**
 * Stand-in for the ffmpeg wrapper library (not served): what FFmpegHandler reports.
 */
public interface OnHandleListener {
    void onBegin();

    void onMsg(String msg);

    void onProgress(int progress, int duration);

    void onEnd(int resultCode, String resultMsg);
}
