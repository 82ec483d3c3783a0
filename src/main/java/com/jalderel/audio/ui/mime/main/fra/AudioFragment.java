/*
 * Lists the saved audio records and lets the user clip, delete, rename, share, splice or convert
 * each one. showList reloads the audio-type records from RecordDao on an IO thread each time the
 * fragment resumes, refills the shared list the adapter shows, and toggles the empty-state hint.
 * Row buttons reach baseOnClick with the row index, which every action uses to look up its record
 * in that list. Delete and rename change the file, the database row and the list together.
 * Clipping needs a WAV file, so other formats first go through a blocking ffmpeg conversion on an
 * IO thread before the editor opens.
 */
package com.jalderel.audio.ui.mime.main.fra;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.widget.dialog.ConfirmDialog;
import com.viterbi.common.widget.dialog.DialogUtil;
import com.viterbi.common.widget.view.ItemDecorationPading;
import com.jalderel.audio.R;
import com.jalderel.audio.dao.DatabaseManager;
import com.jalderel.audio.dao.RecordDao;
import com.jalderel.audio.databinding.FraMainAudioBinding;
import com.jalderel.audio.entitys.RecordEntity;
import com.jalderel.audio.ui.adapter.RecordAudioAdapter;
import com.jalderel.audio.ui.mime.audio.AudioEditActivity;
import com.jalderel.audio.ui.mime.splicing.SplicingActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
import com.jalderel.audio.utils.FileUtils;
import com.jalderel.audio.utils.VTBStringUtils;
import com.jalderel.audio.utils.VTBTimeUtils;
import com.jalderel.audio.widget.dialog.FileNameInputDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends BaseFragment<FraMainAudioBinding, BasePresenter> implements BaseAdapterOnClick {

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    /**
     * Created in initView with a null argument; getWav checks it before use.
     */
    private FFmpegHandler ffmpegHandler = null;
    private RecordDao dao;
    /**
     * Row index i from baseOnClick indexes into this list, so it has to stay in the same order as
     * what the adapter shows.
     */
    private List<RecordEntity> list;
    private RecordAudioAdapter adapter;
    /**
     * Holds the path of the file most recently shared.
     */
    private String sharePath;

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_audio;
    }

    @Override
    public void initView() {
        ffmpegHandler = new FFmpegHandler(null);
        dao = DatabaseManager.getInstance(mContext).getRecordDao();
        list = new ArrayList<>();

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.addItemDecoration(new ItemDecorationPading(10));
        // The fragment is passed as the click handler, so taps on row buttons come back to
        // baseOnClick.
        adapter = new RecordAudioAdapter(mContext, list, R.layout.item_record_audio, this);
        binding.recycler.setAdapter(adapter);
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means changes made while the fragment was hidden appear when
        // it returns.
        showList();
    }

    private void showList() {
        showLoadingDialog();
        // Emits a single list and never calls onComplete; the subscriber only handles that one
        // value.
        Observable.create(new ObservableOnSubscribe<List<RecordEntity>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<RecordEntity>> emitter) throws Exception {
                        // The query runs on the IO scheduler because of the subscribeOn below,
                        // which keeps database work off the main thread.
                        emitter.onNext(dao.queryType("type_audio"));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordEntity>>() {
                    @Override
                    public void accept(List<RecordEntity> records) throws Exception {
                        hideLoadingDialog();
                        // The same list object is cleared and refilled instead of replaced,
                        // because the row callbacks and the adapter refresh both read it.
                        list.clear();
                        list.addAll(records);
                        adapter.addAllAndClear(list);
                        // The warning text shows only when there are no records.
                        if (list.size() > 0) {
                            binding.tvWarn.setVisibility(View.GONE);
                        } else {
                            binding.tvWarn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void baseOnClick(View view, final int i, Object o) {
        switch (view.getId()) {
            case R.id.tv_clip:
                //剪辑
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        startClip(list.get(i).getPath());
                    }
                });

                break;
            case R.id.tv_delete:
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始删除", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        // The database row and the list entry are dropped only when the file was
                        // removed from storage. If the delete returns false, nothing changes and
                        // no message is shown.
                        if (FileUtils.delete(mContext, list.get(i).getPath())) {
                            // The row is deleted before list.remove(i) because the entity is read
                            // through list.get(i). After the removal, index i points at the next
                            // record.
                            dao.delete(list.get(i));
                            list.remove(i);
                            adapter.addAllAndClear(list);
                            ToastUtils.showShort("删除成功");
                            if (list.size() > 0) {
                                binding.tvWarn.setVisibility(View.GONE);
                            } else {
                                binding.tvWarn.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.tv_edit_name:
                //重命名
                new FileNameInputDialog(mContext, new FileNameInputDialog.Callback() {
                    @Override
                    public void onYes(String fileName) {
                        // The file's own extension is kept. For example, "song" for "a.wav" becomes
                        // "song.wav".
                        String suffix = list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf('.'));
                        // A name typed with the extension already on it is left as it is.
                        if (!fileName.endsWith(suffix)) {
                            fileName = fileName + suffix;
                        }
                        // The comparison comes after the extension is added, so typing "a" for a
                        // record named "a.wav" counts as the same name and is refused.
                        if (fileName.equals(list.get(i).getName())) {
                            ToastUtils.showShort("名字重复,请更换名字");
                            return;
                        }
                        String newPath = FileUtils.reName(list.get(i).getPath(), fileName);
                        // An empty path from reName is treated as a clash with an existing file,
                        // and the record is left unchanged.
                        if (StringUtils.isEmpty(newPath)) {
                            ToastUtils.showShort("文件已存在,请更换名字");
                            return;
                        }
                        list.get(i).setName(fileName);
                        // The renamed record is saved too, so the next showList reload on resume
                        // keeps the new name and path.
                        list.get(i).setPath(newPath);
                        dao.update(list.get(i));
                        // Only fields of an existing entry change and the order stays the same, so
                        // a full refresh of the adapter is enough.
                        adapter.notifyDataSetChanged();
                        ToastUtils.showShort("重命名成功");
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
                break;
            case R.id.tv_share:
                //分享
                sharePath = list.get(i).getPath();
                // FileProvider shares the file under this authority, which has to match a provider
                // declared in the manifest for the share to work.
                VtbShareUtils.shareFile(mContext, "com.cdjshub.zyyyjj.fileprovider", sharePath);
                break;
            case R.id.tv_splicing:
                //拼接
                startSplicing(list.get(i).getPath());
                break;
            case R.id.tv_zh:
                //转化
                startTransformation(list.get(i).getPath());
                break;
        }
    }

    /**
     * Splicing, editing and transformation each get the chosen file path under the same "path"
     * key.
     */
    public void startSplicing(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        skipAct(SplicingActivity.class, bundle);
    }

    public void startClip(String path) {
        // Only a lowercase ".wav" ending opens the editor directly. For example, "a.WAV" goes
        // through conversion.
        if (path.endsWith(".wav")) {
            startEdit(path);
        } else {
            getWav(path);
        }
    }

    /**
     * 转换为wav格式
     */
    private void getWav(String path) {
        showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            // Each conversion writes a new file in the "dearxy" base folder, named
                            // from VTBTimeUtils.currentDateParserLong() with a ".wav" ending.
                            String filePath = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + ".wav";
                            String command = String.format("ffmpeg -i %s -f wav %s", path, filePath);
                            LogUtil.e("------------------", command);
                            // built as an array so paths containing spaces stay single arguments
                            String[] commands = new String[]{"ffmpeg", "-i", path, "-f", "wav", filePath};
                            // A one-element array lets the anonymous listener store the result,
                            // because captured locals must be effectively final. The value stays
                            // -1 if the handler is null or onEnd never runs.
                            int[] code = {-1};
                            if (ffmpegHandler != null) {
                                // executeSync blocks until ffmpeg finishes, so code[0] is already
                                // set when the result is emitted below.
                                ffmpegHandler.executeSync(commands, new OnHandleListener() {
                                    @Override
                                    public void onBegin() {
                                    }

                                    @Override
                                    public void onProgress(int progress, int duration) {
                                        LogUtil.e("--------------------", progress + "onProgress" + duration);
                                    }

                                    @Override
                                    public void onMsg(String msg) {
                                    }

                                    @Override
                                    public void onEnd(int result, String msg) {
                                        code[0] = result;
                                    }
                                });
                            }
                            // The output path is sent only when ffmpeg ended with 0. A failure or an
                            // exception sends the empty string that triggers the failure message.
                            emitter.onNext(code[0] == 0 ? filePath : "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onNext("");
                        }

                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String outputPath) throws Exception {
                        // The loading dialog is hidden in both the success and the failure case.
                        hideLoadingDialog();
                        if (!StringUtils.isEmpty(outputPath)) {
                            LogUtil.e("------------------", outputPath);
                            // The converted copy opens in the editor, and the original file stays
                            // where it was.
                            startEdit(outputPath);
                        } else {
                            ToastUtils.showShort("WAV格式转换失败,请重试");
                        }
                    }
                });
    }

    private void startEdit(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        skipAct(AudioEditActivity.class, bundle);
    }

    private void startTransformation(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        skipAct(TransformationActivity.class, bundle);
    }
}
