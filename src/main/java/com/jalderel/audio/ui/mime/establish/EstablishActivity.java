/*
 * Records from the microphone on the activity_tool layout. The pick button starts a recording,
 * asking for RECORD_AUDIO first when it isn't granted, and the save button stops it and stores the
 * m4a as a type_audio record. The recorder field shows whether a recording is running, so a start
 * tap during recording and a stop tap without one do nothing.
 */
package com.jalderel.audio.ui.mime.establish;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.utils.PermissionManager;
import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.R;
import com.jalderel.audio.dao.DatabaseManager;
import com.jalderel.audio.databinding.ActivityToolBinding;
import com.jalderel.audio.entitys.RecordEntity;
import com.jalderel.audio.utils.VTBStringUtils;
import com.jalderel.audio.utils.VTBTimeUtils;

import java.io.File;

/** Records the voice from the microphone and saves it as an audio record. */
public class EstablishActivity extends BaseActivity<ActivityToolBinding, BasePresenter> {
    private MediaRecorder recorder;
    private String output;
    /**
     * Registered during construction. A denial leaves the screen idle, and a grant starts
     * recording at once.
     */
    private final ActivityResultLauncher<String> permission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        if (granted) {
            start();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_tool);
    }

    @Override
    public void initView() {
        binding.tvName.setText("点击开始录音");
        binding.tvPick.setVisibility(View.VISIBLE);
        binding.tvPick.setText("开始录音");
        binding.tvSave.setText("停止并保存");
    }

    @Override
    public void bindEvent() {
        binding.tvPick.setOnClickListener(this);
        binding.tvSave.setOnClickListener(this);
    }

    @Override
    public void onClickCallback(View v) {
        if (v == binding.tvPick) {
            // With the permission already held, recording starts without a prompt.
            if (PermissionManager.checkPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                start();
            } else {
                permission.launch(Manifest.permission.RECORD_AUDIO);
            }
        } else if (v == binding.tvSave) {
            stop();
        }
    }

    private void start() {
        // Already recording, so the running recorder is kept.
        if (recorder != null) {
            return;
        }
        // Named by timestamp, in the same folder the ffmpeg tools write to.
        output = VTBStringUtils.getBaseFilePath(this, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + ".m4a";
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, file, then prepare
            // and start. Calls made out of order throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output);
            recorder.prepare();
            recorder.start();
            binding.tvName.setText("录音中...");
        } catch (Exception e) {
            // Any failure frees the recorder and clears the field, so the next tap can try again.
            recorder.release();
            recorder = null;
            ToastUtils.showShort("录音失败,请重试");
        }
    }

    private void stop() {
        if (recorder == null) {
            return;
        }
        // Stopping finishes the file before it is registered as a record.
        recorder.stop();
        recorder.release();
        recorder = null;
        DatabaseManager.getInstance(this).getRecordDao().insert(new RecordEntity(new File(output).getName(), output, "type_audio"));
        binding.tvName.setText("点击开始录音");
        ToastUtils.showShort("保存成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished recording is only released on exit; it is not saved as a record.
        if (recorder != null) {
            recorder.release();
        }
    }
}
