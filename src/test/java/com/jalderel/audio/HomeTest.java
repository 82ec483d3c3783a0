/*
 * Robolectric tests for the home screen's entry points. Each one opens the main screen on tab 0,
 * clicks a tool, takes the intent that was started and builds the target activity from it. They
 * cover the introduction page and a toast-only entry, the recorder's permission handling and saved
 * records, and speech to text with a shadowed recogniser fed fake results.
 */
package com.jalderel.audio;

import static com.jalderel.audio.TestSupport.click;
import static com.jalderel.audio.TestSupport.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.jalderel.audio.ui.mime.establish.EstablishActivity;
import com.jalderel.audio.ui.mime.introduction.IntroductionActivity;
import com.jalderel.audio.ui.mime.main.MainActivity;
import com.jalderel.audio.ui.mime.toText.AudioToTextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clicks a tool on a fresh home tab and returns the next activity intent the main screen
     * started.
     */
    private Intent opened(int tool) {
        MainActivity main = TestSupport.mainOnTab(0);
        click(main.findViewById(tool));
        return TestSupport.nextStarted(main);
    }

    @Test
    public void introductionShowsWhatTheAppDoes() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, opened(R.id.iv_introduction)).setup().get();
        // The page's visible text must name the splicing tool.
        assertTrue(TestSupport.texts(intro.getWindow().getDecorView()).contains("音频拼接"));
        MainActivity main = TestSupport.mainOnTab(0);
        // This entry only shows a toast with its title and must start no activity.
        click(main.findViewById(R.id.con_04));
        assertEquals("音乐混音", ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestSupport.nextStarted(main));
    }

    @Test
    public void recordingIsSavedOnlyWithThePermission() {
        Intent dubbing = opened(R.id.tv_03);
        assertEquals("dubbing", dubbing.getStringExtra("type"));
        EstablishActivity denied = Robolectric.buildActivity(EstablishActivity.class, dubbing).setup().get();
        click(denied.findViewById(R.id.tv_pick));
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // The requested permission is denied, and a later save must write no audio record.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        click(denied.findViewById(R.id.tv_save));
        assertTrue(records("type_audio").isEmpty());

        // With the permission granted, saving before the pick button is clicked still writes
        // nothing. After it is clicked, saving adds exactly one type_audio record, which the audio
        // tab (index 1) must then list as one row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EstablishActivity record = Robolectric.buildActivity(EstablishActivity.class, dubbing).setup().get();
        click(record.findViewById(R.id.tv_save));
        assertTrue(records("type_audio").isEmpty());
        click(record.findViewById(R.id.tv_pick));
        click(record.findViewById(R.id.tv_save));
        assertEquals(1, records("type_audio").size());
        MainActivity audioList = TestSupport.mainOnTab(1);
        // The list loads asynchronously, so the test polls until the row count reaches one.
        TestSupport.waitFor(() -> TestSupport.rows(audioList) == 1);
    }

    @Test
    public void audioToTextRecognisesThePickedFile() throws Exception {
        TestSupport.tone(new File(TestSupport.mediaFolder(), "a.mp3"), 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioToTextActivity toText = Robolectric.buildActivity(AudioToTextActivity.class, opened(R.id.tv_08)).setup().get();
        click(toText.findViewById(R.id.tv_pick));
        TestSupport.pick(toText, "a.mp3");
        // Conversion runs on an io thread, so the test waits until a recogniser has been created.
        TestSupport.waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(16000, recognizer.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 0));
        // 3 s at 16000 samples per second and 2 bytes per sample is 96000 bytes of PCM, hence the
        // check above 90000.
        assertTrue(new File(toText.getCacheDir(), "speech.pcm").length() > 90000);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("你好世界")));
        // A fed result list shows its first entry in the name view; a fed ERROR_NO_MATCH then
        // shows its code 7 in a toast.
        recognizer.triggerOnResults(results);
        assertEquals("你好世界", ((TextView) toText.findViewById(R.id.tv_name)).getText().toString());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("识别失败(7)", ShadowToast.getTextOfLatestToast());
    }
}
