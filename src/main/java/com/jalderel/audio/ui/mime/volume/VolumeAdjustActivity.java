/*
 * Adds a volume factor field and passes its value to ffmpeg's volume filter as a linear gain.
 */
package com.jalderel.audio.ui.mime.volume;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

/** Scales the volume by a factor from 0 to 3. */
public class VolumeAdjustActivity extends ToolActivity {
    @Override
    public void initView() {
        super.initView();
        field(binding.etOne, "音量倍数(0-3)");
    }

    @Override
    protected String[] command(String output) {
        double volume = number(binding.etOne);
        // Out-of-range input gets a toast and a null command. 0 silences the audio, and 0.5 lowers
        // the level by about 6 dB.
        if (!(volume >= 0 && volume <= 3)) {
            ToastUtils.showShort("请输入0到3之间的音量");
            return null;
        }
        return new String[]{"ffmpeg", "-i", path, "-filter:a", "volume=" + volume, output};
    }
}
