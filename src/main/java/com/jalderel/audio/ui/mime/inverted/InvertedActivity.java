/*
 * Builds one ffmpeg command that reverses the picked audio with the areverse filter and writes the
 * result to the given output path.
 */
package com.jalderel.audio.ui.mime.inverted;

import com.jalderel.audio.ui.mime.ToolActivity;

/** Saves the audio played backwards. */
public class InvertedActivity extends ToolActivity {
    @Override
    protected String[] command(String output) {
        return new String[]{"ffmpeg", "-i", path, "-filter:a", "areverse", output};
    }
}
