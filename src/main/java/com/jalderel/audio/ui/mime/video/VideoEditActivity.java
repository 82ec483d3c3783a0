/*
 * Reads the video path and the mode from the intent in onCreate, before initView builds the form,
 * so initView knows whether to add the text field. command checks the times, then either trims
 * with -ss and -to, or also writes the text to a cache file and overlays it with drawtext. The
 * output is always mp4, and the saved record is tagged by mode.
 */
package com.jalderel.audio.ui.mime.video;

import android.os.Bundle;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Cuts a video ("videoPath") between a start and an end, in seconds; with "type" = "text" it
 * also draws a line of text on it.
 */
public class VideoEditActivity extends ToolActivity {
    private boolean textMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path field is overwritten with the video path the caller sent, which callers put
        // under "videoPath", not "path".
        path = getIntent().getStringExtra("videoPath");
        textMode = "text".equals(getIntent().getStringExtra("type"));
    }

    @Override
    public void initView() {
        super.initView();
        field(binding.etOne, "开始时间(秒)");
        field(binding.etTwo, "结束时间(秒)");
        if (textMode) {
            field(binding.etThree, "要添加的文字");
        }
    }

    @Override
    protected String extension() {
        return "mp4";
    }

    @Override
    protected String recordType() {
        // Tag for the saved record, so text edits and plain cuts are filed apart.
        return textMode ? "type_text" : "type_video";
    }

    @Override
    protected String[] command(String output) {
        double start = number(binding.etOne);
        double end = number(binding.etTwo);
        String text = binding.etThree.getText().toString().trim();
        // Start must be zero or more and end strictly later, so 3 then 1, or two equal times, are
        // refused with a toast.
        if (!(start >= 0 && end > start)) {
            ToastUtils.showShort("开始时间必须小于结束时间");
            return null;
        }
        if (!textMode) {
            // With -ss and -to placed after the input, the output runs from start to end seconds;
            // 1 to 3 gives a 2 s clip.
            return new String[]{"ffmpeg", "-i", path, "-ss", String.valueOf(start), "-to", String.valueOf(end), output};
        }
        if (text.isEmpty()) {
            ToastUtils.showShort("请输入文字");
            return null;
        }
        // Passing the text through a UTF-8 file keeps its characters out of the filter string,
        // where colons and quotes would otherwise need escaping.
        File textFile = new File(getCacheDir(), "drawtext.txt");
        try {
            Files.write(textFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ToastUtils.showShort("保存失败,请重试");
            return null;
        }
        // The text is white on a black box, sized at a tenth of the frame height, centred
        // horizontally, with its top two text heights above the bottom edge.
        return new String[]{"ffmpeg", "-i", path, "-ss", String.valueOf(start), "-to", String.valueOf(end), "-vf",
                "drawtext=textfile=" + textFile.getPath() + ":fontsize=h/10:fontcolor=white:box=1:boxcolor=black:x=(w-text_w)/2:y=h-2*text_h", output};
    }
}
