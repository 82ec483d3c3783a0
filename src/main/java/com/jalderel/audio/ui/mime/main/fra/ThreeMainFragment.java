/*
 * Lists the device's audio files found through the media store and starts the audio tools on a
 * chosen file. queryAudio builds the rows on an io thread, keeping mp3, wav, m4a, ogg and aac
 * files of at least 2000 ms. showList then puts these rows into `list`, which the adapter and the
 * position-based row handlers share. Clip, splice and format conversion each wait for the event
 * manager's eventFinish callback before opening their screen, and clip first turns a non-wav file
 * into wav with ffmpeg. Delete and rename change the file on disk, then tell the media scanner and
 * update `list` in place.
 */
package com.jalderel.audio.ui.mime.main.fra;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.viterbi.basecore.EventStatConstant;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.PermissionManager;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VTBStringBaseUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.widget.dialog.ConfirmDialog;
import com.viterbi.common.widget.dialog.DialogUtil;
import com.viterbi.common.widget.view.ItemDecorationPading;
import com.jalderel.audio.R;
import com.jalderel.audio.databinding.FraMainThreeBinding;
import com.jalderel.audio.entitys.AudioItem;
import com.jalderel.audio.ui.adapter.AudioTwoAdapder;
import com.jalderel.audio.ui.mime.audio.AudioEditActivity;
import com.jalderel.audio.ui.mime.splicing.SplicingActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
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

public class ThreeMainFragment extends BaseFragment<FraMainThreeBinding, BasePresenter> implements BaseAdapterOnClick {

    /**
     * Built in initView over list; its row buttons report back through baseOnClick.
     */
    private AudioTwoAdapder adapter;
    private List<AudioItem> list;

    /**
     * Holds the path of the last shared row; it is written here but not read back.
     */
    private String sharePath;

    /**
     * Created in initView with a null argument. getWav checks it for null; without it no
     * conversion runs, the exit code stays -1, and the failure toast shows.
     */
    private FFmpegHandler ffmpegHandler = null;

    public static ThreeMainFragment newInstance() {
        return new ThreeMainFragment();
    }


    @Override
    public void initView() {
        ffmpegHandler = new FFmpegHandler(null);
        list = new ArrayList<>();

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.addItemDecoration(new ItemDecorationPading(10));
        adapter = new AudioTwoAdapder(mContext, list, R.layout.item_audio_two, this);
        binding.recycler.setAdapter(adapter);

        // Unlike the text list, the query runs here once and not on each resume. Later reloads
        // come from pull-to-refresh or from a granted permission request.
        showList();
        VTBEventMgr.getInstance().statEventBanner(getActivity(), binding.container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // textView17 stays visible while read-storage permission is missing, so the user can tap
        // it to ask for access; it is checked again on every resume.
        if (PermissionManager.checkPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            binding.textView17.setVisibility(View.GONE);
        } else {
            binding.textView17.setVisibility(View.VISIBLE);
        }

        VTBEventMgr.getInstance().statEventTab(getActivity(), EventStatConstant.PAGE_TAB3);
    }

    @Override
    public void bindEvent() {
        // Pull-to-refresh reloads only when read permission is held; otherwise it shows a toast
        // asking for storage permission.
        binding.refreshLayout.setOnRefreshListener(() -> {
            LogUtil.e("-------------", "下拉刷新");
            if (PermissionManager.checkPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showList();
            } else {
                ToastUtils.showShort("请先添加存储权限");
            }
            // The spinner is stopped at once; the loading dialog opened by showList covers the
            // query itself.
            binding.refreshLayout.setRefreshing(false);
        });
        binding.textView17.setOnClickListener(this);
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.textView17:
                // Both write and read storage permissions are requested, and the list reloads only
                // when every one is granted; a refusal changes nothing.
                PermissionManager.requestPermissions(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean allGranted) {
                        if (allGranted) {
                            showList();
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
        }
    }


    private void showList() {
        showLoadingDialog();

        Observable.create(new ObservableOnSubscribe<List<AudioItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AudioItem>> emitter) throws Exception {
                // queryAudio runs on the io scheduler below, since it walks the media store and
                // may probe files for their length.
                emitter.onNext(queryAudio(mContext));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AudioItem>>() {
                    @Override
                    public void accept(List<AudioItem> audioItems) throws Exception {
                        hideLoadingDialog();
                        // Old rows are cleared first, so a reload replaces them rather than
                        // appending to them.
                        list.clear();
                        list.addAll(audioItems);
                        adapter.addAllAndClear(list);
                        // tvWarn shows when no file passed the filters, and hides otherwise.
                        if (list.size() == 0) {
                            binding.tvWarn.setVisibility(View.VISIBLE);
                        } else {
                            binding.tvWarn.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * The device's audio files of a known extension at 2 seconds or longer. The picker lists the
     * same files.
     */
    public static List<AudioItem> queryAudio(Context context) {
        List<AudioItem> musicList = new ArrayList<>();
        long id;
        String url;
        String artist;
        String title;
        long duration;
        long size;
        Cursor cursor = null;

        try {
            ContentResolver content = context.getContentResolver();

            // Column names read from each row. The query itself passes a null projection and so
            // returns every column.
            String[] columns = {
                    "_id",
                    "_data",
                    "artist",
                    "title",
                    "duration",
                    "_size"};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Sorted by "title_key". The cursor is closed in the finally block below.
            cursor = content.query(uri, null, null, null, "title_key");
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // Each value is looked up by column name on every row and read as long or
                        // string to match its use below.
                        id = cursor.getLong(cursor.getColumnIndex(columns[0]));
                        url = cursor.getString(cursor.getColumnIndex(columns[1]));
                        artist = cursor.getString(cursor.getColumnIndex(columns[2]));
                        title = cursor.getString(cursor.getColumnIndex(columns[3]));
                        duration = cursor.getLong(cursor.getColumnIndex(columns[4]));
                        size = cursor.getLong(cursor.getColumnIndex(columns[5]));

                        // The media store's title is replaced by the file name taken from the
                        // path, so "/sdcard/Music/Song.MP3" gives "Song.MP3".
                        File file = new File(url);
                        title = file.getName();
                        AudioItem music = new AudioItem();
                        // The last-modified time comes from the file itself, not from the media
                        // store.
                        music.setLastModified(file.lastModified());
                        music.setId(id);
                        music.setUrl(url);
                        music.setTitle(VTBStringBaseUtils.toUtf8(title));
                        // The formatted duration is for display only; the raw milliseconds stay in
                        // duration for the length filter below.
                        music.setDuration(VTBStringBaseUtils.formatTime2(duration));
                        // A null artist becomes the empty string, so the row never holds null
                        // there.
                        if (artist == null) {
                            music.setArtist("");
                        } else {
                            music.setArtist(VTBStringBaseUtils.toUtf8(artist));
                        }
                        music.setSize(size);
                        // "0" marks an unsupported extension. The check ignores case, so
                        // ".MP3" counts as "mp3".
                        String fileType = "0";
                        String lowerUrl = url.toLowerCase();
                        if (lowerUrl.endsWith(".mp3")) {
                            fileType = "mp3";
                        } else if (lowerUrl.endsWith(".wav")) {
                            fileType = "wav";
                        } else if (lowerUrl.endsWith(".m4a")) {
                            fileType = "m4a";
                        } else if (lowerUrl.endsWith(".ogg")) {
                            fileType = "ogg";
                        } else if (lowerUrl.endsWith(".aac")) {
                            fileType = "aac";
                        } else {
                            fileType = "0";
                        }
                        music.setType(fileType);

                        //小于2秒的不要
                        if (!fileType.equals("0") && (duration >= 2000 || VTBStringBaseUtils.getLocalVideoDuration(url) >= 2000)) {
                            // The probe on the file runs only when the media store's value is
                            // under 2000 ms, say a stored 0, because the or stops at the first
                            // true test. An unsupported type is dropped before either test runs.
                            // For example, a .wav stored as 1500 ms passes only if the probe reads
                            // 2000 or more.
                            musicList.add(music);
                        }

                        // The move sits at the end of the loop body, so each row is read in full
                        // before the cursor advances; the loop ends once it is past the last row.
                        cursor.moveToNext();
                    }
                }

            }


        } catch (Exception e) {
            // Any failure while reading ends the loop; the rows collected up to that point are
            // still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // An empty list comes back when the cursor is null or has no rows.
        return musicList;
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_three;
    }

    @Override
    public void baseOnClick(View v, int i, Object o) {
        switch (v.getId()) {
            case R.id.tv_clip:
                // The clip starts only when the event manager calls eventFinish, and the tapped
                // row's URL is read from list at that moment.
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        startClip(list.get(i).getUrl());
                    }
                });
                break;


            case R.id.tv_splicing:
                // Splicing likewise waits for eventFinish before opening its screen.
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        startSplicing(list.get(i).getUrl());
                    }
                });
                break;


            case R.id.tv_zh:
                // Format conversion likewise waits for eventFinish before opening its screen.
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        startTransformation(list.get(i).getUrl());
                    }
                });
                break;

            case R.id.tv_delete://删除
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始删除", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        // The file is deleted on disk, and the media store is told by a scan of
                        // its path, so the item does not come back on the next query.
                        File file = new File(list.get(i).getUrl());
                        boolean deleted = FileUtils.delete(file);
                        // The delete result is logged either way; when it is false the file, list
                        // and view stay unchanged.
                        LogUtil.e("----------------------", "" + deleted);
                        if (deleted) {
                            MediaScannerConnection.scanFile(mContext, new String[]{file.getPath()}, null, null);
                            // As in the text list, tvWarn shows once the last item is removed.
                            list.remove(i);
                            adapter.addAllAndClear(list);
                            binding.tvWarn.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                            ToastUtils.showShort("删除成功");
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;

            case R.id.tv_share:
                // sharePath keeps the tapped row's file path, which is then shared through a
                // FileProvider authority.
                sharePath = list.get(i).getUrl();
                VtbShareUtils.shareFile(mContext, "com.cdjshub.zyyyjj.fileprovider", sharePath);
                break;
            case R.id.tv_edit_name://重命名
                new FileNameInputDialog(mContext, new FileNameInputDialog.Callback() {
                    @Override
                    public void onYes(String fileName) {
                        // The file's own extension is kept, so "song" for "a.mp3" becomes "song.mp3".
                        String suffix = list.get(i).getUrl().substring(list.get(i).getUrl().lastIndexOf('.'));
                        if (!fileName.endsWith(suffix)) {
                            fileName = fileName + suffix;
                        }
                        // The comparison is against the current title, which queryAudio set to the
                        // file name, so keeping the same name is rejected before the disk is
                        // touched.
                        if (fileName.equals(list.get(i).getTitle())) {
                            ToastUtils.showShort("名字重复,请更换名字");
                            return;
                        }
                        // An empty path back from reName is treated as a name clash, and nothing
                        // else changes.
                        String newPath = com.jalderel.audio.utils.FileUtils.reName(list.get(i).getUrl(), fileName);
                        if (StringUtils.isEmpty(newPath)) {
                            ToastUtils.showShort("文件已存在,请更换名字");
                        } else {
                            // Both the old and the new path are scanned, so the media store can
                            // drop the old entry and pick up the renamed file.
                            MediaScannerConnection.scanFile(mContext, new String[]{list.get(i).getUrl(), newPath}, null, null);
                            // The row is updated in place and redrawn; no new query is made.
                            list.get(i).setTitle(fileName);
                            list.get(i).setUrl(newPath);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showShort("重命名成功");

                        }
                    }

                    @Override
                    public void onNo() {

                    }
                }).show();
                break;
        }
    }

    /**
     * 音频拼接
     */
    public void startSplicing(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        // SplicingActivity gets the original file path under the key "path".
        skipAct(SplicingActivity.class, bundle);
    }


    /**
     * 音频剪辑
     */
    public void startClip(String path) {
        //wav可以直接编辑，其他格式先转为wav
        if (path.endsWith(".wav")) {
            // The suffix test is case-sensitive, so a file ending in ".WAV" still goes through
            // getWav.
            startEdit(path);
        } else {
            getWav(path);
        }
    }

    private void getWav(String path) {
        // Shown here and hidden in the subscriber, whether or not the conversion worked.
        showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // The output goes to a new .wav file in the folder given by getBaseFilePath,
                    // named from the current time, so each conversion writes a fresh file.
                    String newPath = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + ".wav";
                    String command = String.format("ffmpeg -i %s -f wav %s", path, newPath);
                    LogUtil.e("------------------", command);
                    // 参数逐个传入，路径中含空格时不会被拆开
                    String[] commands = new String[]{"ffmpeg", "-i", path, "-f", "wav", newPath};
                    // Stays -1 unless ffmpeg runs and reports its exit code; only 0 passes newPath on.
                    int[] code = {-1};
                    if (ffmpegHandler != null) {
                        // onEnd stores ffmpeg's result in code, which the emission after this call
                        // reads; the one-element array lets the anonymous listener write to it.
                        ffmpegHandler.executeSync(commands, new OnHandleListener() {
                            @Override
                            public void onBegin() {

                            }

                            @Override
                            public void onProgress(int progress, int max) {
                                LogUtil.e("--------------------", progress + "onProgress" + max);
                            }

                            @Override
                            public void onEnd(int result, String tag) {
                                code[0] = result;
                            }

                            @Override
                            public void onMsg(String message) {

                            }
                        });
                    }
                    // Emitted after executeSync returns. A failed conversion sends the empty
                    // string, so the editor never opens on a missing file.
                    emitter.onNext(code[0] == 0 ? newPath : "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception also sends the empty string, so the subscriber shows the
                    // failure toast rather than opening the editor.
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        hideLoadingDialog();

                        // A non-empty string means the conversion reported 0, and that new wav
                        // path then goes to the editor.
                        if (!StringUtils.isEmpty(str)) {
                            LogUtil.e("------------------", str);
                            startEdit(str);
                        } else {
                            ToastUtils.showShort("WAV格式转换失败,请重试");
                        }

                    }
                });
    }


    /**
     * 进入音频剪辑
     */
    private void startEdit(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        // AudioEditActivity gets the path under the key "path"; both callers pass a path ending in
        // ".wav".
        skipAct(AudioEditActivity.class, bundle);
    }

    /**
     * 音频格式转换
     */
    private void startTransformation(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        // TransformationActivity gets the original file path under "path", with no wav conversion
        // first.
        skipAct(TransformationActivity.class, bundle);
    }

}
