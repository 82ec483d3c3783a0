/*
 * Collects audio paths in a list as they are picked and joins them with one ffmpeg concat filter.
 * A starting path from the intent becomes the first entry. Each later pick is appended, and the
 * numbered list of names is redrawn. The output takes the first file's extension, and saving needs
 * at least two files.
 */
package com.jalderel.audio.ui.mime.splicing;

import android.view.View;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Joins two or more audio files, in the order they were added. */
public class SplicingActivity extends ToolActivity {
    /**
     * The order of this list is the order of the ffmpeg inputs, and so the order of the joined
     * audio.
     */
    private final List<String> files = new ArrayList<>();

    @Override
    public void initView() {
        needsFile = false;
        binding.tvPick.setVisibility(View.VISIBLE);
        binding.tvPick.setText("添加音频");
        if (path != null) {
            onPicked(path);
        }
    }

    @Override
    protected void onPicked(String picked) {
        files.add(picked);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            names.append(i + 1).append(". ").append(new File(files.get(i)).getName()).append('\n');
        }
        binding.tvName.setText(names);
    }

    @Override
    protected String extension() {
        // Takes the text after the first file's last dot, so "b.wav" gives "wav"; with no files it
        // falls back to mp3.
        return files.isEmpty() ? "mp3" : files.get(0).substring(files.get(0).lastIndexOf('.') + 1);
    }

    @Override
    protected String[] command(String output) {
        if (files.size() < 2) {
            ToastUtils.showShort("请至少添加两个音频");
            return null;
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            command.add("-i");
            command.add(files.get(i));
            filter.append('[').append(i).append(":a]");
        }
        // For two files the filter reads "[0:a][1:a]concat=n=2:v=0:a=1": both audio streams in, no
        // video, one audio stream out.
        filter.append("concat=n=").append(files.size()).append(":v=0:a=1");
        command.add("-filter_complex");
        command.add(filter.toString());
        command.add(output);
        return command.toArray(new String[0]);
    }
}
