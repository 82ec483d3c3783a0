/*
 * Loads the audio list off the main thread with the same query the local audio tab uses, then
 * shows one row per item with its title and duration. The loading dialog stays up until show runs
 * on the main thread. Tapping a row returns that AudioItem as the result and closes the screen.
 */
package com.jalderel.audio.ui.mime.transformation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.base.BasePresenter;
import com.jalderel.audio.R;
import com.jalderel.audio.databinding.ActivityAudioListBinding;
import com.jalderel.audio.entitys.AudioItem;
import com.jalderel.audio.ui.mime.main.fra.ThreeMainFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/** Picks one of the device's audio files (as the local audio tab lists them) and returns it under "audio". */
public class AudioListActivity extends BaseActivity<ActivityAudioListBinding, BasePresenter> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_audio_list);
    }

    @Override
    public void initView() {
        showLoadingDialog();
        Observable.fromCallable(() -> ThreeMainFragment.queryAudio(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show);
    }

    private void show(List<AudioItem> items) {
        hideLoadingDialog();
        // An empty query shows the warning text, and an empty adapter is still set.
        binding.tvWarn.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (AudioItem item : items) {
            // Rows are added in query order, so a clicked row's position indexes the same item in
            // items.
            adapter.add(item.getTitle() + "  " + item.getDuration());
        }
        binding.lvAudio.setAdapter(adapter);
        binding.lvAudio.setOnItemClickListener((parent, view, position, id) -> {
            // The item goes into the intent as an extra, which the language allows only because
            // AudioItem is a type Intent extras accept.
            setResult(RESULT_OK, new Intent().putExtra("audio", items.get(position)));
            finish();
        });
    }

    @Override
    public void bindEvent() {
    }

    @Override
    public void onClickCallback(View v) {
    }
}
