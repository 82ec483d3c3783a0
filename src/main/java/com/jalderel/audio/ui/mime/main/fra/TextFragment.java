/*
 * Shows the saved records of type "type_text" in a vertical list and acts on single rows. On each
 * onResume, showList reloads the rows from the record dao on an io thread. On the main thread
 * those rows replace the contents of `list`, the same list the adapter was built with, and tvWarn
 * shows when the list is empty. Row buttons arrive in baseOnClick with a position that indexes
 * `list`. Delete removes the file, then the dao row and the list entry; share and edit pass the
 * row's path on; rename changes the file on disk, then the entity and its dao row.
 */
package com.jalderel.audio.ui.mime.main.fra;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.jalderel.audio.databinding.FraMainTextBinding;
import com.jalderel.audio.entitys.RecordEntity;
import com.jalderel.audio.ui.adapter.RecordTextAdapter;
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

public class TextFragment extends BaseFragment<FraMainTextBinding, BasePresenter> implements BaseAdapterOnClick {

    /**
     * Set in initView. showList and the delete and rename handlers all go through it, so initView
     * has to run before any of them.
     */
    private RecordDao dao;

    private RecordTextAdapter adapter;
    /**
     * The backing rows, passed to the adapter's constructor and pushed again through
     * addAllAndClear; every click position indexes into this list.
     */
    private List<RecordEntity> list;

    /**
     * Holds the path of the last shared row; it is written here but not read back.
     */
    private String sharePath;


    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public void initView() {
        dao = DatabaseManager.getInstance(mContext).getRecordDao();


        list = new ArrayList<>();

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.addItemDecoration(new ItemDecorationPading(10));
        // The fragment itself is the click listener, so taps on row buttons come back through
        // baseOnClick.
        adapter = new RecordTextAdapter(mContext, list, R.layout.item_record_text, this);
        binding.recycler.setAdapter(adapter);
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs on every resume, so records saved while this fragment was hidden appear
        // when it returns.
        showList();
    }


    private void showList() {
        // The dialog is hidden in the subscriber below, once the rows have arrived.
        showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<List<RecordEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordEntity>> emitter) throws Exception {
                // Emits once, with all rows whose type is "type_text"; the query runs on the io
                // scheduler set just below.
                emitter.onNext(dao.queryType("type_text"));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordEntity>>() {
                    @Override
                    public void accept(List<RecordEntity> recordEntityList) throws Exception {
                        hideLoadingDialog();
                        // Clearing first keeps rows from a previous load from doubling up on
                        // reload.
                        list.clear();
                        list.addAll(recordEntityList);
                        adapter.addAllAndClear(list);
                        // tvWarn is the empty-list hint: visible with zero rows, gone otherwise.
                        if (list.size() > 0) {
                            binding.tvWarn.setVisibility(View.GONE);
                        } else {
                            binding.tvWarn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_text;
    }

    @Override
    public void baseOnClick(View v, int i, Object o) {
        // v is the tapped child view and i the row's position in list; the view id picks the
        // action.
        switch (v.getId()) {

            case R.id.tv_delete://删除
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始删除", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        // Only a successful file delete goes on; if it fails, the record, the list
                        // and the view all stay as they were.
                        if (FileUtils.delete(mContext, list.get(i).getPath())) {
                            // The entity is read from list for the dao before list.remove(i) takes
                            // it out, since removal shifts the indexes.
                            dao.delete(list.get(i));
                            list.remove(i);
                            // The adapter is refilled from the shortened list, and the hint below
                            // shows once the last row is gone.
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
            case R.id.tv_share:
                sharePath = list.get(i).getPath();
                // sharePath keeps the tapped row's file path, which is then shared through a
                // FileProvider authority.
                VtbShareUtils.shareFile(mContext, "com.cdjshub.zyyyjj.fileprovider", sharePath);
                break;
            case R.id.tv_edit://编辑
                Bundle bundle = new Bundle();
                // The video editor receives the file path under the key "videoPath".
                bundle.putString("videoPath", list.get(i).getPath());
                skipAct(VideoEditActivity.class, bundle);
                break;

            case R.id.tv_edit_name://重命名
                new FileNameInputDialog(mContext, new FileNameInputDialog.Callback() {
                    @Override
                    public void onYes(String fileName) {
                        // Records here are treated as .mp4, so the suffix is added only when
                        // missing: "clip" becomes "clip.mp4", while "clip.mp4" stays as it is.
                        if (!fileName.endsWith(".mp4")) {
                            fileName = fileName + ".mp4";
                        }
                        // A name equal to the current one is rejected before the file is touched.
                        if (fileName.equals(list.get(i).getName())) {
                            ToastUtils.showShort("名字重复,请更换名字");
                            return;
                        }
                        // An empty result from reName is treated as a name clash. On success the
                        // entity gets the new name and path, and is saved through the dao.
                        String newPath = FileUtils.reName(list.get(i).getPath(), fileName);
                        if (StringUtils.isEmpty(newPath)) {
                            ToastUtils.showShort("文件已存在,请更换名字");
                        } else {
                            list.get(i).setName(fileName);
                            list.get(i).setPath(newPath);
                            dao.update(list.get(i));
                            // The entity was changed in place, so a redraw is enough; the dao is
                            // not queried again.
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

}
