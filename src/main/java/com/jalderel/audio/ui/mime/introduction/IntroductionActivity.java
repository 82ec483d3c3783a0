/*
 * Reuses the shared tool layout for a page with nothing to save: the title view shows the
 * introduction string and the save button is hidden.
 */
package com.jalderel.audio.ui.mime.introduction;

import android.os.Bundle;
import android.view.View;

import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.base.BasePresenter;
import com.jalderel.audio.R;
import com.jalderel.audio.databinding.ActivityToolBinding;

/** A plain page saying what the app's tools do. */
public class IntroductionActivity extends BaseActivity<ActivityToolBinding, BasePresenter> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_tool);
    }

    @Override
    public void initView() {
        binding.tvName.setText(R.string.introduction);
        // The tool layout carries a save button, and this page has no action behind it, so the
        // button is hidden.
        binding.tvSave.setVisibility(View.GONE);
    }

    @Override
    public void bindEvent() {
    }

    @Override
    public void onClickCallback(View v) {
    }
}
