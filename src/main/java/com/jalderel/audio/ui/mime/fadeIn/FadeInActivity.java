/*
 * Applies a fade-in and a fade-out with ffmpeg's afade filter, keeping the input format.
 */
package com.jalderel.audio.ui.mime.fadeIn;

import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VTBStringBaseUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

/** Fades the start in and the end out over the given seconds. */
public class FadeInActivity extends ToolActivity {
    @Override
    public void initView() {
        super.initView();
        field(binding.etOne, "淡入时长(秒)");
        field(binding.etTwo, "淡出时长(秒)");
    }

    @Override
    protected String[] command(String output) {
        double in = number(binding.etOne);
        double out = number(binding.etTwo);
        // Both values must be zero or more and at least one must be positive; NaN fails.
        if (!(in >= 0 && out >= 0 && in + out > 0)) {
            ToastUtils.showShort("请输入淡入或淡出时长");
            return null;
        }
        double length = VTBStringBaseUtils.getLocalVideoDuration(path) / 1000.0;
        // The duration is treated as milliseconds. A 30 s file with in 2 and out 5 gives
        // afade=t=in:d=2.0,afade=t=out:st=25.0:d=5.0, and the fade-out start is clamped at 0 for
        // short files.
        String filter = "afade=t=in:d=" + in + ",afade=t=out:st=" + Math.max(0, length - out) + ":d=" + out;
        return new String[]{"ffmpeg", "-i", path, "-filter:a", filter, output};
    }
}
