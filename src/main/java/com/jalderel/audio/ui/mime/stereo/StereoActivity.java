package com.jalderel.audio.ui.mime.stereo;

import com.jalderel.audio.ui.mime.ToolActivity;

/** Saves the audio as two-channel stereo. */
public class StereoActivity extends ToolActivity {
    @Override
    protected String[] command(String output) {
        return new String[]{"ffmpeg", "-i", path, "-ac", "2", output};
    }
}
