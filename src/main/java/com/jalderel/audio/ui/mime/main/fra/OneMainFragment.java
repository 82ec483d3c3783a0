/*
 * Home-tab fragment that turns taps on its tool tiles into navigation. Some tiles open a tool
 * screen directly; others first ask for storage permissions (plus camera for video picks) and then
 * open either a one-video album picker or the shared AudioListActivity. Each audio-list tile has
 * its own result launcher, which reads the chosen AudioItem from the "audio" extra and passes its
 * path and id to the matching tool activity. The edit tile differs: a non-WAV pick is first
 * converted to WAV by FFmpeg on an io thread, and only then does the editor open. The FFmpeg
 * handler is created in onResume, so conversion relies on that having run first.
 */
package com.jalderel.audio.ui.mime.main.fra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.StringUtils;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.huantansheng.easyphotos.EasyPhotos;
import com.viterbi.basecore.EventStatConstant;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.PermissionManager;
import com.viterbi.common.utils.ToastUtils;
import com.jalderel.audio.R;
import com.jalderel.audio.databinding.FraMainOneBinding;
import com.jalderel.audio.entitys.AudioItem;
import com.jalderel.audio.ui.mime.audio.AudioEditActivity;
import com.jalderel.audio.ui.mime.blank.BlankActivity;
import com.jalderel.audio.ui.mime.cover.CoverActivity;
import com.jalderel.audio.ui.mime.establish.EstablishActivity;
import com.jalderel.audio.ui.mime.fadeIn.FadeInActivity;
import com.jalderel.audio.ui.mime.introduction.IntroductionActivity;
import com.jalderel.audio.ui.mime.inverted.InvertedActivity;
import com.jalderel.audio.ui.mime.speed.VariableSpeedActivity;
import com.jalderel.audio.ui.mime.splicing.SplicingActivity;
import com.jalderel.audio.ui.mime.stereo.StereoActivity;
import com.jalderel.audio.ui.mime.toText.AudioToTextActivity;
import com.jalderel.audio.ui.mime.transformation.AudioListActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
import com.jalderel.audio.ui.mime.volume.VolumeAdjustActivity;
import com.jalderel.audio.utils.GlideEngine;
import com.jalderel.audio.utils.VTBStringUtils;
import com.jalderel.audio.utils.VTBTimeUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

/**
 * FraMainOneBinding supplies the typed view fields (con01…con04, tv01…tv16, ivIntroduction,
 * container5) used by bindEvent and initView.
 */
public class OneMainFragment extends BaseFragment<FraMainOneBinding, BasePresenter> {

    /**
     * Plain no-argument factory; this class never reads arguments, so every instance starts the
     * same.
     */
    public static OneMainFragment newInstance() {
        return new OneMainFragment();
    }

    @Override
    public void initView() {
        // Reports an express-style stat event tied to this page's container5 view.
        VTBEventMgr.getInstance().statEventExpress(getActivity(), binding.container5);
    }

    /**
     * Null until the first onResume. getWav checks for null, and while it is null no ffmpeg call
     * is made, so the user sees the failure toast.
     */
    private FFmpegHandler ffmpegHandler = null;

    @Override
    public void onResume() {
        super.onResume();
        // A new handler replaces the previous one on every resume. It is built with a null
        // argument, and this class only calls executeSync, whose outcome arrives through the
        // listener passed there.
        ffmpegHandler = new FFmpegHandler(null);
        // Logs a first-tab view each time the fragment comes back to the foreground, so returning
        // from any tool screen counts again.
        VTBEventMgr.getInstance().statEventTab(getActivity(), EventStatConstant.PAGE_TAB1);
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_one;
    }

    @Override
    public void bindEvent() {
        // Registers this fragment as click listener on each tappable view. A view left out of this
        // list never reaches the switch in onClickCallback, even if it has a case there.
        binding.con01.setOnClickListener(this);
        binding.con02.setOnClickListener(this);
        binding.con03.setOnClickListener(this);
        binding.con04.setOnClickListener(this);
        binding.tv01.setOnClickListener(this);
        binding.tv02.setOnClickListener(this);
        binding.tv03.setOnClickListener(this);
        binding.tv04.setOnClickListener(this);
        binding.tv05.setOnClickListener(this);
        binding.tv07.setOnClickListener(this);
        binding.tv08.setOnClickListener(this);
        binding.tv09.setOnClickListener(this);
        binding.tv12.setOnClickListener(this);
        binding.tv13.setOnClickListener(this);
        binding.tv15.setOnClickListener(this);
        binding.tv16.setOnClickListener(this);
        // The introduction icon needs no permission and maps to a plain skipAct case.
        binding.ivIntroduction.setOnClickListener(this);
    }

    @Override
    public void onClickCallback(View view) {
        // Dispatches by view id to one of three kinds of action: open a screen with skipAct, ask
        // for permissions and then open AudioListActivity through a per-tool launcher, or ask for
        // permissions and then open a single-video album pick.
        switch (view.getId()) {
            case R.id.iv_introduction://APP介绍
                skipAct(IntroductionActivity.class);
                break;
            case R.id.con_01://音频编辑
                // The list screen opens only when the listener reports true; on refusal the tap
                // does nothing more.
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            // Launching through editLauncher means the chosen item comes back to
                            // its callback, which decides between direct editing and WAV
                            // conversion.
                            editLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.con_02://音频拼接
                skipAct(SplicingActivity.class);
                break;
            case R.id.con_03://选择视频
                // Video picks also request CAMERA alongside storage, unlike the audio-list
                // entries.
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            // The album is limited to one video. Request code 36 tells this pick
                            // apart from the tv_01 (48) and tv_07 (40) picks when the result is
                            // delivered.
                            EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                                    .setCount(1)
                                    .setFileProviderAuthority("com.cdjshub.zyyyjj.fileprovider")
                                    .setVideo(true).onlyVideo()
                                    .start(36);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.con_04://音乐混音
                // This tile only shows a toast and opens no screen.
                ToastUtils.showShort("音乐混音");
                break;
            case R.id.tv_01: //选择视频
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                                    .setCount(1)
                                    .setFileProviderAuthority("com.cdjshub.zyyyjj.fileprovider")
                                    .setVideo(true).onlyVideo()
                                    .start(48);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.tv_02:
                skipAct(TransformationActivity.class);
                break;
            case R.id.tv_03: //创作
                // EstablishActivity receives type "dubbing" in its bundle; nothing is picked
                // beforehand.
                Bundle bundle = new Bundle();
                bundle.putString("type", "dubbing");
                skipAct(EstablishActivity.class, bundle);
                break;
            case R.id.tv_04:
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            // Each audio tool has its own launcher so the result callback knows
                            // which activity to open. Using editLauncher here would send the pick
                            // to the editor instead of CoverActivity.
                            coverLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.tv_05://变速
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            speedLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.tv_07://选择视频
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                                    .setCount(1)
                                    .setFileProviderAuthority("com.cdjshub.zyyyjj.fileprovider")
                                    .setVideo(true).onlyVideo()
                                    .start(40);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

                break;
            case R.id.tv_08: //音频转文字
                // Opens its screen directly, with no permission request or pick step.
                skipAct(AudioToTextActivity.class);
                break;
            case R.id.tv_09://音量
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            volumeLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.tv_12://快速淡入淡出
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            fadeInLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;

            case R.id.tv_13://立体声
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            stereoLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;

            case R.id.tv_15:
                skipAct(BlankActivity.class);
                break;
            case R.id.tv_16:
                PermissionManager.requestPermissions(OneMainFragment.this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isPermissions) {
                        if (isPermissions) {
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            invertedLauncher.launch(intent);
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;

            default:
                break;
        }
    }

    /**
     * The launchers are registered as field initializers, which run during construction and so
     * before the fragment is created, as AndroidX requires. Registering one later, for example
     * inside onClickCallback, would fail.
     */
    private ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Ignores a cancelled pick or a missing result intent; only RESULT_OK with data
            // carries the chosen item.
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    // The check is a case-sensitive suffix match: "a.wav" opens the editor at
                    // once, while "a.WAV" or "a.mp3" is converted by getWav first.
                    if (item.getUrl().endsWith(".wav")) {
                        startEdit(item.getUrl());
                    } else {
                        getWav(item.getUrl());
                    }
                }
            }
        }

    });

    /**
     * Forwards the URL under "path" and the id as a string under "id"; an id of 7 arrives as "7".
     */
    private ActivityResultLauncher<Intent> coverLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getUrl());
                    bundle.putString("id", String.valueOf(item.getId()));
                    skipAct(CoverActivity.class, bundle);
                }
            }
        }
    });

    /**
     * Same handling as coverLauncher; only the target activity differs.
     */
    private ActivityResultLauncher<Intent> speedLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getUrl());
                    bundle.putString("id", String.valueOf(item.getId()));
                    skipAct(VariableSpeedActivity.class, bundle);
                }
            }
        }
    });
    /**
     * Same path and id hand-off, here opening VolumeAdjustActivity.
     */
    private ActivityResultLauncher<Intent> volumeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getUrl());
                    bundle.putString("id", String.valueOf(item.getId()));
                    skipAct(VolumeAdjustActivity.class, bundle);
                }
            }
        }
    });

    /**
     * Same path and id hand-off, here opening FadeInActivity.
     */
    private ActivityResultLauncher<Intent> fadeInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getUrl());
                    bundle.putString("id", String.valueOf(item.getId()));
                    skipAct(FadeInActivity.class, bundle);
                }
            }
        }
    });

    /**
     * Same path and id hand-off, here opening StereoActivity.
     */
    private ActivityResultLauncher<Intent> stereoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getUrl());
                    bundle.putString("id", String.valueOf(item.getId()));
                    skipAct(StereoActivity.class, bundle);
                }
            }
        }
    });
    /**
     * Same path and id hand-off, here opening InvertedActivity.
     */
    private ActivityResultLauncher<Intent> invertedLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                AudioItem item = (AudioItem) result.getData().getSerializableExtra("audio");
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", item.getUrl());
                    bundle.putString("id", String.valueOf(item.getId()));
                    skipAct(InvertedActivity.class, bundle);
                }
            }
        }
    });

    /**
     * Converts the file at path to WAV off the main thread, then opens the editor with the new
     * file or shows a failure toast. The loading dialog stays up for the whole conversion.
     */
    private void getWav(String path) {
        showLoadingDialog();
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                // Output goes under the base folder getBaseFilePath returns for "dearxy", named
                // with currentDateParserLong() plus ".wav", so conversions made at different times
                // get different names instead of overwriting each other.
                String outputPath = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + ".wav";
                // This formatted string is only logged; the array below is what runs.
                String command = String.format("ffmpeg -i %s -f wav %s", path, outputPath);
                LogUtil.e("------------------", command);
                // Built as an array, so a path with spaces like "/sdcard/My Song.mp3" stays one
                // argument.
                String[] commands = new String[]{"ffmpeg", "-i", path, "-f", "wav", outputPath};
                // Stays -1 unless ffmpeg runs and reports its exit code; only 0 emits the path.
                int[] code = {-1};
                if (ffmpegHandler != null) {
                    // The emission below reads code[0] as soon as this call returns, so a result
                    // counts only if onEnd has already run by then. The call runs on the io thread
                    // chosen by subscribeOn, not on the main thread.
                    ffmpegHandler.executeSync(commands, new OnHandleListener() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onProgress(int progress, int progressTime) {
                        }

                        @Override
                        public void onMsg(String msg) {

                        }

                        @Override
                        public void onEnd(int result, String resultMsg) {
                            // Written into a one-element array because the anonymous listener
                            // cannot assign a local variable of the enclosing lambda.
                            code[0] = result;
                        }
                    });
                }
                // The path is emitted only when onEnd reports 0. A failure or a thrown exception
                // produces the empty string.
                emitter.onNext(code[0] == 0 ? outputPath : "");
            } catch (Exception e) {
                // The exception still leads to an emitted value, so the subscriber runs and
                // dismisses the dialog instead of leaving it on screen.
                e.printStackTrace();
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(outputPath -> {
                    // Hidden before branching so the dialog closes on both success and failure.
                    hideLoadingDialog();
                    // The empty string from a failed or skipped conversion ends up here and leads
                    // to the toast rather than the editor.
                    if (!StringUtils.isEmpty(outputPath)) {
                        LogUtil.e("------------------", outputPath);
                        startEdit(outputPath);
                    } else {
                        ToastUtils.showShort("WAV格式转换失败,请重试");
                    }
                });
    }


    /**
     * Shared by both edit paths: direct WAV picks and converted files reach AudioEditActivity
     * under the same "path" key.
     */
    private void startEdit(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        skipAct(AudioEditActivity.class, bundle);
    }

}
