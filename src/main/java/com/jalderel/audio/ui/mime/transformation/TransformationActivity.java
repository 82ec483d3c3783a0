package com.jalderel.audio.ui.mime.transformation;

import android.view.View;

import com.jalderel.audio.ui.mime.ToolActivity;

/** Converts an audio file to the chosen format, or saves a video's sound track. */
public class TransformationActivity extends ToolActivity {
    @Override
    public void initView() {
        super.initView();
        binding.tvPick.setVisibility(View.VISIBLE);
        binding.spFormat.setVisibility(View.VISIBLE);
    }

    @Override
    protected String extension() {
        // The spinner's text is used as the extension, so every entry must be a file extension
        // such as mp3.
        return binding.spFormat.getSelectedItem().toString();
    }

    @Override
    protected String[] command(String output) {
        // -vn drops any video stream. ffmpeg chooses the codec from the output's extension.
        return new String[]{"ffmpeg", "-i", path, "-vn", output};
    }
}
