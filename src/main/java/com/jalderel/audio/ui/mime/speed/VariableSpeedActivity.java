/*
 * Adds one speed field to the tool screen and turns its value into an atempo filter, refusing
 * values outside 0.5 to 2.0.
 */
package com.jalderel.audio.ui.mime.speed;

import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.ui.mime.ToolActivity;

/** Changes the speed by a factor from 0.5 to 2.0, keeping the pitch. */
public class VariableSpeedActivity extends ToolActivity {
    @Override
    public void initView() {
        super.initView();
        field(binding.etOne, "速度倍数(0.5-2.0)");
    }

    @Override
    protected String[] command(String output) {
        double speed = number(binding.etOne);
        // Out-of-range input shows a toast and returns null instead of a command. For example, 2.0
        // on the 5 s test tone gives 2.5 s.
        if (!(speed >= 0.5 && speed <= 2.0)) {
            ToastUtils.showShort("请输入0.5到2.0之间的速度");
            return null;
        }
        return new String[]{"ffmpeg", "-i", path, "-filter:a", "atempo=" + speed, output};
    }
}
