/*
 * Lists the video recordings stored in the app database and lets the user rename, share, edit or
 * delete each one. Each time the fragment resumes, showList reads the records for type
 * "type_video" on a background thread and loads them into the shared list and the adapter on the
 * main thread. Item clicks come back through baseOnClick with the row position, which indexes that
 * same list. Rename and delete change the file on disk, the database row and the in-memory list
 * together, so a row keeps matching what the next query returns.
 */
package com.jalderel.audio.ui.mime.main.fra;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.widget.dialog.ConfirmDialog;
import com.viterbi.common.widget.dialog.DialogUtil;
import com.viterbi.common.widget.view.ItemDecorationPading;
import com.jalderel.audio.R;
import com.jalderel.audio.dao.DatabaseManager;
import com.jalderel.audio.dao.RecordDao;
import com.jalderel.audio.databinding.FraMainVideoBinding;
import com.jalderel.audio.entitys.RecordEntity;
import com.jalderel.audio.ui.adapter.RecordVideoAdapter;
import com.jalderel.audio.ui.mime.video.VideoEditActivity;
import com.jalderel.audio.utils.FileUtils;
import com.jalderel.audio.widget.dialog.FileNameInputDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment<FraMainVideoBinding, BasePresenter> implements BaseAdapterOnClick{

    private RecordDao dao;
    /**
     * Backing list for the adapter; positions passed to baseOnClick index into it, so its order
     * must match what the adapter shows.
     */
    private List<RecordEntity> list;
    private RecordVideoAdapter adapter;
    /**
     * Path of the file last sent to the share sheet; it is only written when a share starts.
     */
    private String sharePath;

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void initView() {

        // The DAO must be set here because onResume calls showList, which reads from it on a
        // background thread.
        dao = DatabaseManager.getInstance(mContext).getRecordDao();

        list = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.addItemDecoration(new ItemDecorationPading(10));

        // Passing this as the click handler is what routes each row's button clicks to
        // baseOnClick.
        adapter = new RecordVideoAdapter(mContext, list, R.layout.item_record_video, this);
        binding.recycler.setAdapter(adapter);
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showList();
    }

    /**
     * Shows a loading dialog, runs the query on the io scheduler and switches to the main thread
     * before touching the list or any views.
     */
    private void showList() {
        showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<List<RecordEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordEntity>> emitter) throws Exception {
                // The query result is emitted once as the whole list; the consumer replaces the
                // contents of the current list rather than appending.
                emitter.onNext(dao.queryType("type_video"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordEntity>>() {
                    @Override
                    public void accept(List<RecordEntity> records) throws Exception {
                        hideLoadingDialog();
                        list.clear();
                        list.addAll(records);
                        adapter.addAllAndClear(list);

                        // The warning text is the empty-state view: hidden when at least one
                        // record exists, shown when there are none.
                        if (list.size()>0) {
                            binding.tvWarn.setVisibility(View.GONE);
                        }  else {
                            binding.tvWarn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The view id selects the action, and i is the row position used to look up the record in
     * list.
     */
    @Override
    public void baseOnClick(View view, int i, Object o) {
        switch (view.getId()) {
            case R.id.tv_edit_name:
                new FileNameInputDialog(mContext, new FileNameInputDialog.Callback() {
                    @Override
                    public void onYes(String fileName) {
                        // Ensures the extension is present, so an input of "clip" becomes
                        // "clip.mp4" before any comparison or rename.
                        if (!fileName.endsWith(".mp4")) {
                            fileName = fileName + ".mp4";
                        }
                        // Renaming to the record's current name is rejected early, before the file
                        // system is touched.
                        if (fileName.equals(list.get(i).getName())) {
                            ToastUtils.showShort("名字重复,请更换名字");
                            return;
                        }
                        String path = FileUtils.reName(list.get(i).getPath(), fileName);
                        // An empty path from the rename means it did not happen, so neither the
                        // record nor the list is changed.
                        if (StringUtils.isEmpty(path)) {
                            ToastUtils.showShort("文件已存在,请更换名字");
                            return;
                        }
                        // The entity is saved through the DAO as well, so the next query in
                        // showList returns the new name and path.
                        list.get(i).setName(fileName);
                        list.get(i).setPath(path);
                        dao.update(list.get(i));

                        adapter.notifyDataSetChanged();
                        ToastUtils.showShort("重命名成功");
                    }

                    @Override
                    public void onNo() {
                    }
                }).show();
                break;
            case R.id.tv_share:
                sharePath = list.get(i).getPath();
                VtbShareUtils.shareFile(mContext,"com.cdjshub.zyyyjj.fileprovider",sharePath);
                break;
            // The editor screen receives only the file path, under the "videoPath" key.
            case R.id.tv_edit:
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", list.get(i).getPath());
                skipAct(VideoEditActivity.class, bundle);
                break;
            case R.id.tv_delete:
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始删除", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        // The file is deleted first; only when that succeeds are the database row
                        // and list entry removed, so a failed delete leaves everything as it was
                        // and shows no message.
                        if (FileUtils.delete(mContext, list.get(i).getPath())) {
                            dao.delete(list.get(i));
                            // Removing index i shifts later rows down by one, so the adapter is
                            // refreshed right away to keep click positions matching list indices.
                            list.remove(i);
                            adapter.addAllAndClear(list);
                            ToastUtils.showShort("删除成功");

                            if (list.size()>0) {
                                binding.tvWarn.setVisibility(View.GONE);
                            }  else {
                                binding.tvWarn.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                });
                break;
        }
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_video;
    }
}
