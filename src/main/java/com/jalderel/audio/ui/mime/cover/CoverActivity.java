/*
 * Adds cover art to the input audio. The pick button here opens an image album instead of the
 * audio picker, and save runs ffmpeg to write an mp3 carrying that image.
 */
package com.jalderel.audio.ui.mime.cover;

import android.content.Intent;
import android.view.View;

import com.huantansheng.easyphotos.EasyPhotos;
import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;
import com.jalderel.audio.utils.GlideEngine;

import java.io.File;
import java.util.ArrayList;

/** Saves a copy of the audio as mp3 with a picked image as its cover art. */
public class CoverActivity extends ToolActivity {
    private static final int PICK_IMAGE = 1;
    private String image;

    @Override
    public void initView() {
        super.initView();
        binding.tvPick.setVisibility(View.VISIBLE);
        binding.tvPick.setText("选择封面图片");
    }

    @Override
    protected void pick() {
        // Overrides the audio pick, so the input audio comes only from the "path" extra; a single
        // image can be chosen.
        EasyPhotos.createAlbum(this, false, false, new GlideEngine()).setCount(1).start(PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EasyPhotos.RESULT_PATHS);
        // Only a successful PICK_IMAGE result with at least one path sets the image, and its first
        // path is used.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            image = paths.get(0);
            binding.tvPick.setText("封面: " + new File(image).getName());
        }
    }

    @Override
    protected String extension() {
        // Output is mp3, as the command writes the cover into an ID3v2 tag.
        return "mp3";
    }

    @Override
    protected String[] command(String output) {
        if (image == null) {
            ToastUtils.showShort("请先选择封面图片");
            return null;
        }
        // Takes the audio from the first input and the image from the second. The image is encoded
        // as mjpeg and marked as an attached picture in an ID3v2.3 tag.
        return new String[]{"ffmpeg", "-i", path, "-i", image, "-map", "0:a", "-map", "1:v", "-c:v", "mjpeg",
                "-id3v2_version", "3", "-disposition:v", "attached_pic", output};
    }
}
