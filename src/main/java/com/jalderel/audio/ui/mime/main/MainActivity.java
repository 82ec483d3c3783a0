/*
 * Hosts the six bottom tabs and routes video picks from the home tab to the editors. initView
 * fills the tab array in bar order and shows tab 0. bindEvent needs that array filled and sends
 * every tab click to onClickCallback, which finds the tab's index and calls showTab.
 * onActivityResult reads the first picked path from the album result and opens the format
 * converter or the video editor, chosen by request code.
 */
package com.jalderel.audio.ui.mime.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.EasyPhotos;
import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.base.BasePresenter;
import com.jalderel.audio.R;
import com.jalderel.audio.databinding.ActivityMainBinding;
import com.jalderel.audio.ui.mime.main.fra.AudioFragment;
import com.jalderel.audio.ui.mime.main.fra.MyMainFragment;
import com.jalderel.audio.ui.mime.main.fra.OneMainFragment;
import com.jalderel.audio.ui.mime.main.fra.TextFragment;
import com.jalderel.audio.ui.mime.main.fra.ThreeMainFragment;
import com.jalderel.audio.ui.mime.main.fra.VideoFragment;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
import com.jalderel.audio.ui.mime.video.VideoEditActivity;

import java.util.ArrayList;

/** The main screen: a bottom bar that shows one of the six fragments. */
public class MainActivity extends BaseActivity<ActivityMainBinding, BasePresenter> {
    /**
     * Tab views in the same order as the fragments in showTab, so an index means the same page in
     * both.
     */
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_main);
    }

    @Override
    public void initView() {
        tabs = new View[]{binding.tabOne, binding.tabAudio, binding.tabVideo, binding.tabText, binding.tabThree, binding.tabMy};
        showTab(0);
    }

    @Override
    public void bindEvent() {
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClickCallback(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // A new set of fragments is built on every switch and only the one at index is used, so a
        // tab does not keep its state when it is left and reopened.
        Fragment[] fragments = {OneMainFragment.newInstance(), AudioFragment.newInstance(), VideoFragment.newInstance(),
                TextFragment.newInstance(), ThreeMainFragment.newInstance(), MyMainFragment.newInstance()};
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragments[index]).commit();
        // Only the chosen tab is marked selected, so the bar highlights exactly one item.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /** The home tab's video picks come back here, told apart by their request codes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick can come back with no intent, so the paths are read only when data
        // exists; a null or empty list then returns early.
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EasyPhotos.RESULT_PATHS);
        if (resultCode != RESULT_OK || paths == null || paths.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        // Code 36 sends the first path to the converter under "path". Codes 48 and 40 send it to
        // the video editor under "videoPath", and 40 also adds type "text" so the editor draws
        // text. Any other code opens nothing.
        if (requestCode == 36) {
            bundle.putString("path", paths.get(0));
            skipAct(TransformationActivity.class, bundle);
        } else if (requestCode == 48 || requestCode == 40) {
            bundle.putString("videoPath", paths.get(0));
            if (requestCode == 40) {
                bundle.putString("type", "text");
            }
            skipAct(VideoEditActivity.class, bundle);
        }
    }
}
