/*
 * Writes a silent wav of a typed length; no input file is needed.
 */
package com.jalderel.audio.ui.mime.blank;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

/** Makes a silent file of the given length in seconds. */
public class BlankActivity extends ToolActivity {
    @Override
    public void initView() {
        // Lets save run with a null path. super.initView is not called, as there is no file to
        // show.
        needsFile = false;
        field(binding.etOne, "时长(秒)");
    }

    @Override
    protected String extension() {
        return "wav";
    }

    @Override
    protected String[] command(String output) {
        double length = number(binding.etOne);
        if (!(length > 0)) {
            ToastUtils.showShort("请输入大于0的时长");
            return null;
        }
        // A length of 3 gives -t 3.0 of 44100 Hz stereo silence.
        return new String[]{"ffmpeg", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", String.valueOf(length), output};
    }
}
