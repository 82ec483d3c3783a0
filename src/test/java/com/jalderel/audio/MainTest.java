/*
 * Checks MainActivity's bottom bar and the mine tab. Each step builds a fresh MainActivity through
 * TestSupport.mainOnTab, which clicks the tab at the index and idles the looper. State stored in
 * the "viterbi_common" SharedPreferences and in the static App.viterbi_app_channel carries over
 * between those builds within one test.
 */
package com.jalderel.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.jalderel.audio.common.App;
import com.jalderel.audio.ui.mime.main.MainActivity;
import com.jalderel.audio.ui.mime.main.fra.AudioFragment;
import com.jalderel.audio.ui.mime.main.fra.MyMainFragment;
import com.jalderel.audio.ui.mime.main.fra.OneMainFragment;
import com.jalderel.audio.ui.mime.main.fra.TextFragment;
import com.jalderel.audio.ui.mime.main.fra.ThreeMainFragment;
import com.jalderel.audio.ui.mime.main.fra.VideoFragment;
import com.viterbi.common.baseUi.AboutActivity;
import com.viterbi.common.baseUi.FeedbackActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void bottomBarShowsEachFragmentWithItsLayout() {
        // The arrays are parallel: index i gives the tab, the fragment expected in fl_content, and
        // a view its layout shows. Tabs 1 to 3 share tv_warn.
        Class<?>[] fragments = {OneMainFragment.class, AudioFragment.class, VideoFragment.class, TextFragment.class,
                ThreeMainFragment.class, MyMainFragment.class};
        int[] views = {R.id.con_01, R.id.tv_warn, R.id.tv_warn, R.id.tv_warn, R.id.textView17, R.id.st_gxh};
        for (int i = 0; i < fragments.length; i++) {
            MainActivity main = TestSupport.mainOnTab(i);
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getClass());
            assertTrue(main.findViewById(views[i]).isShown());
        }
    }

    @Test
    public void personalisedAdsSwitchIsKeptAcrossRestarts() {
        Switch toggle = TestSupport.mainOnTab(5).findViewById(R.id.st_gxh);
        // The current state is read instead of assuming a default, so the test holds whichever way
        // the switch starts.
        boolean before = toggle.isChecked();
        TestSupport.click(toggle);
        Switch again = TestSupport.mainOnTab(5).findViewById(R.id.st_gxh);
        assertEquals(!before, again.isChecked());
        // The default passed to getBoolean is the old value, so this passes only if "gxhAd" was
        // actually written with the flipped value.
        assertEquals(!before, App.getInstance().getSharedPreferences("viterbi_common", Context.MODE_PRIVATE).getBoolean("gxhAd", before));
    }

    @Test
    public void personalisedAdsRowIsHiddenForHuawei() {
        assertTrue(TestSupport.mainOnTab(5).findViewById(R.id.ll_gxh).isShown());
        // Setting this static channel makes the next build hide the row. The field is not restored
        // afterwards.
        App.viterbi_app_channel = "huawei";
        assertFalse(TestSupport.mainOnTab(5).findViewById(R.id.ll_gxh).isShown());
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        MainActivity main = TestSupport.mainOnTab(5);
        // The last two rows both open UserPrivacyOrAgreementActivity, so only the class name is
        // compared for them.
        int[] rows = {R.id.ll_mine_message, R.id.ll_mine_about_us, R.id.ll_mine_yinsi, R.id.ll_mine_tiaokuan};
        Class<?>[] screens = {FeedbackActivity.class, AboutActivity.class, UserPrivacyOrAgreementActivity.class, UserPrivacyOrAgreementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            View row = main.findViewById(rows[i]);
            TestSupport.click(row);
            assertEquals(screens[i].getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        }
    }
}
