/*
 * Trims the input between two times in seconds, keeping its format.
 */
package com.jalderel.audio.ui.mime.audio;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

/** Cuts a wav between a start and an end, in seconds. */
public class AudioEditActivity extends ToolActivity {
    @Override
    public void initView() {
        super.initView();
        field(binding.etOne, "开始时间(秒)");
        field(binding.etTwo, "结束时间(秒)");
    }

    @Override
    protected String[] command(String output) {
        double start = number(binding.etOne);
        double end = number(binding.etTwo);
        // Negated so that NaN fails too: start 5 with end 3 is refused, while 2 and 10 give -ss
        // 2.0 -to 10.0.
        if (!(start >= 0 && end > start)) {
            ToastUtils.showShort("开始时间必须小于结束时间");
            return null;
        }
        return new String[]{"ffmpeg", "-i", path, "-ss", String.valueOf(start), "-to", String.valueOf(end), output};
    }
}
