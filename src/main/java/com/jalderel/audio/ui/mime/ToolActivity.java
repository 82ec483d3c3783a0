/*
 * Base for the ffmpeg tool screens, all built on the activity_tool layout. The input path comes
 * from the "path" extra or from the audio picker. Subclasses reveal the fields they need in
 * initView and turn them into arguments in command. save checks the input, builds an output name
 * from a timestamp and extension(), and runs ffmpeg on an io thread. It inserts a record of
 * recordType() only when ffmpeg returns 0, then hides the loading dialog and shows a toast back on
 * the main thread.
 */
package com.jalderel.audio.ui.mime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VTBStringBaseUtils;
import com.jalderel.audio.R;
import com.jalderel.audio.dao.DatabaseManager;
import com.jalderel.audio.databinding.ActivityToolBinding;
import com.jalderel.audio.entitys.AudioItem;
import com.jalderel.audio.entitys.RecordEntity;
import com.jalderel.audio.ui.mime.transformation.AudioListActivity;
import com.jalderel.audio.utils.VTBStringUtils;
import com.jalderel.audio.utils.VTBTimeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

/**
 * The screen the ffmpeg tools share: the input file ("path"), the fields a tool shows, and save,
 * which runs the tool's command off the main thread, saves the new file as a record and tells the
 * result with a toast.
 */
public abstract class ToolActivity extends BaseActivity<ActivityToolBinding, BasePresenter> {
    /**
     * Input file; null until the "path" extra or a pick sets it.
     */
    protected String path;
    /** Whether save needs an input file first. */
    protected boolean needsFile = true;
    private final FFmpegHandler ffmpegHandler = new FFmpegHandler(null);
    /**
     * Registered while the activity is being constructed, since the result API requires this
     * before the activity starts. A cancelled or empty result leaves path unchanged.
     */
    private final ActivityResultLauncher<Intent> pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            onPicked(((AudioItem) result.getData().getSerializableExtra("audio")).getUrl());
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_tool);
        // May be null, in which case nothing is shown until a file is picked.
        path = getIntent().getStringExtra("path");
    }

    @Override
    public void initView() {
        showFile();
    }

    @Override
    public void bindEvent() {
        binding.tvPick.setOnClickListener(this);
        binding.tvSave.setOnClickListener(this);
    }

    @Override
    public void onClickCallback(View v) {
        if (v == binding.tvPick) {
            pick();
        } else if (v == binding.tvSave) {
            save();
        }
    }

    protected void showFile() {
        if (path != null) {
            // Shows the file name, two spaces, then its duration as formatted by
            // VTBStringBaseUtils.
            binding.tvName.setText(new File(path).getName() + "  " + VTBStringBaseUtils.formatTime2(VTBStringBaseUtils.getLocalVideoDuration(path)));
        }
    }

    /** Lets the user pick an audio file through the picker. */
    protected void pick() {
        pickLauncher.launch(new Intent(this, AudioListActivity.class));
    }

    protected void onPicked(String picked) {
        path = picked;
        showFile();
    }

    /**
     * Makes the field visible with the given hint; subclasses call it in initView for each input
     * they read.
     */
    protected void field(EditText field, String hint) {
        field.setVisibility(View.VISIBLE);
        field.setHint(hint);
    }

    /** The field's number, or NaN when it holds none. */
    protected static double number(EditText field) {
        // Surrounding spaces are trimmed. Empty or non-numeric text gives NaN, and since every
        // comparison with NaN is false, checks written as !(x >= 0) reject it.
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The ffmpeg arguments that write output, or null after a toast when the input is refused. */
    protected abstract String[] command(String output);

    /**
     * Keeps the input's format for the output, e.g. /a/song.wav gives wav. It reads path, so a
     * tool that runs without a file overrides it.
     */
    protected String extension() {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * The type stored with the saved record; tools inherit type_audio from here.
     */
    protected String recordType() {
        return "type_audio";
    }

    /** Runs ffmpeg on the calling thread and returns its exit code. */
    protected int ffmpeg(String[] command) {
        // A one-element array lets the listener store the code. It stays -1 if onEnd never runs,
        // which save counts as a failure.
        int[] code = {-1};
        ffmpegHandler.executeSync(command, new OnHandleListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onMsg(String msg) {
            }

            @Override
            public void onProgress(int progress, int duration) {
            }

            @Override
            public void onEnd(int resultCode, String resultMsg) {
                code[0] = resultCode;
            }
        });
        return code[0];
    }

    private void save() {
        // Without an input file the tool is not run; BlankActivity turns needsFile off.
        if (needsFile && path == null) {
            ToastUtils.showShort("请先选择文件");
            return;
        }
        String output = VTBStringUtils.getBaseFilePath(this, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + "." + extension();
        // command may refuse the input after showing its own toast; returning before
        // showLoadingDialog keeps the dialog from staying up.
        String[] command = command(output);
        if (command == null) {
            return;
        }
        showLoadingDialog();
        // ffmpeg and the database insert both run on an io thread, keeping the screen responsive.
        // The record is named after the output file and saved only when ffmpeg returned 0.
        Observable.fromCallable(() -> {
            boolean saved = ffmpeg(command) == 0;
            if (saved) {
                DatabaseManager.getInstance(this).getRecordDao().insert(new RecordEntity(new File(output).getName(), output, recordType()));
            }
            return saved;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    // Runs back on the main thread, which closes the dialog and shows the success
                    // or failure toast.
                    hideLoadingDialog();
                    ToastUtils.showShort(saved ? "保存成功" : "保存失败,请重试");
                });
    }
}
