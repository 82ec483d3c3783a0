/*
 * Drives the launch screen under Robolectric. Each test builds LauncherActivity and idles the main
 * looper through TestSupport.waitFor until the consent dialog appears. It then presses a button or
 * a link and checks which activity the launcher started next. Agreeing is remembered, so a second
 * launch within the same test skips the dialog and goes straight to MainActivity.
 */
package com.jalderel.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.jalderel.audio.ui.mime.launcher.LauncherActivity;
import com.jalderel.audio.ui.mime.main.MainActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Polls until any alert dialog exists and asserts that at least 1500 ms of wall time passed
     * first. A dialog shown at once would fail this, so the dialog must come only after the splash
     * delay.
     */
    private AlertDialog consentAfterSplash(LauncherActivity launcher) {
        long start = System.currentTimeMillis();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void agreeOpensMainAndLaterStartsSkipTheDialog() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.click(consentAfterSplash(launcher).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // ShadowAlertDialog keeps the last dialog across activity builds. Resetting it here makes
        // the assertNull below see only what the second launch shows.
        ShadowAlertDialog.reset();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With consent already given, the second launcher finishes by itself. The wait returns as
        // soon as isFinishing is true, or fails after TestSupport's 20 s limit.
        TestSupport.waitFor(again::isFinishing);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyShowsNoDialog() {
        // The activity is destroyed right after setup. The test then keeps idling the looper for
        // 3000 ms of wall time, so any callback the splash posted has had its chance to run and
        // must not open the dialog.
        Robolectric.buildActivity(LauncherActivity.class).setup().destroy();
        long end = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void declineEndsTheApp() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Declining finishes the launcher without queuing any start, so nextStarted returns null.
        TestSupport.click(consentAfterSplash(launcher).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(launcher.isFinishing());
        assertNull(TestSupport.nextStarted(launcher));
    }

    @Test
    public void linksOpenPrivacyAndAgreement() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = consentAfterSplash(launcher);
        // Each row holds the link text to click, the expected "type" extra, and a text the opened
        // page must contain.
        String[][] links = {{"《隐私政策》", "privacy", "隐私政策"}, {"《用户协议》", "agreement", "用户协议"}};
        for (String[] link : links) {
            TestSupport.click(TestSupport.withText(dialog.getWindow().getDecorView(), link[0]));
            Intent intent = TestSupport.nextStarted(launcher);
            assertEquals(link[1], intent.getStringExtra("type"));
            // The page is built from the exact intent the launcher started, so its content is
            // chosen by that "type" extra.
            UserPrivacyOrAgreementActivity page = Robolectric.buildActivity(UserPrivacyOrAgreementActivity.class, intent).setup().get();
            String text = TestSupport.texts(page.getWindow().getDecorView());
            assertTrue(text, text.contains(link[2]) && text.contains("示例工作室") && text.contains("极简音乐剪辑"));
        }
    }
}
