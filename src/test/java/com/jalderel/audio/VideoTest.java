/*
 * Robolectric tests of the home screen's video tools on a real clip. setUp renders a four-second
 * video with the host's ffmpeg, grants permissions and opens the main screen on tab 0. Each tool
 * test clicks a tool, picks clip.mp4 in the album and builds the screen that the tool started. It
 * then saves and checks the output's length or frames, and that the first record of the matching
 * type holds the saved path.
 */
package com.jalderel.audio;

import static com.jalderel.audio.TestSupport.click;
import static com.jalderel.audio.TestSupport.nextStarted;
import static com.jalderel.audio.TestSupport.pick;
import static com.jalderel.audio.TestSupport.records;
import static com.jalderel.audio.TestSupport.run;
import static com.jalderel.audio.TestSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.jalderel.audio.ui.mime.main.MainActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
import com.jalderel.audio.ui.mime.video.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File dir = TestSupport.mediaFolder();
        // A 160x120 test pattern at 10 fps and a sine tone, both 4 s long, so -shortest keeps all
        // 4 s. The expected lengths below derive from this: 4 s for the extracted sound and 3 - 1
        // = 2 s for the cut.
        run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=4",
                "-shortest", new File(dir, "clip.mp4").getPath());
        // Granted before mainOnTab runs, so the app already holds storage and camera access when
        // its screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        main = TestSupport.mainOnTab(0);
    }

    /** The screen that the home tool opens for clip.mp4 picked in the album. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T pickClip(int tool) throws Exception {
        click(main.findViewById(tool));
        pick(main, "clip.mp4");
        Intent opened = nextStarted(main);
        return Robolectric.buildActivity((Class<T>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
    }

    /**
     * Seeks to 1.5 s, which lies inside both 0–3 s saves, and prints the MD5 of one decoded frame,
     * so equal hashes mean identical pixels.
     */
    private static String frame(String video) throws Exception {
        return run("ffmpeg", "-v", "error", "-ss", "1.5", "-i", video, "-frames:v", "1", "-f", "md5", "-");
    }

    @Test
    public void extractSavesTheVideosSound() throws Exception {
        TransformationActivity convert = pickClip(R.id.con_03);
        ((Spinner) convert.findViewById(R.id.sp_format)).setSelection(0);
        String mp3 = save(convert);
        assertTrue(mp3.endsWith(".mp3"));
        // Allows 0.2 s either side of the clip's 4 s.
        assertEquals(4, TestSupport.seconds(mp3), 0.2);
        assertEquals(mp3, records("type_audio").get(0).getPath());
    }

    @Test
    public void videoEditCutsToAVideoRecord() throws Exception {
        VideoEditActivity edit = pickClip(R.id.tv_01);
        // A start of 3 after an end of 1 makes save return the shown message instead of a file
        // path.
        assertEquals("开始时间必须小于结束时间", save(edit, "3", "1"));
        String cut = save(edit, "1", "3");
        assertEquals(2, TestSupport.seconds(cut), 0.2);
        assertEquals(cut, records("type_video").get(0).getPath());
    }

    @Test
    public void textModeDrawsTheTextToATextRecord() throws Exception {
        VideoEditActivity text = pickClip(R.id.tv_07);
        // Empty text is refused with a prompt before anything is written.
        assertEquals("请输入文字", save(text, "0", "3", ""));
        String withText = save(text, "0", "3", "你好");
        assertEquals(withText, records("type_text").get(0).getPath());
        // A second editor on the same video, opened with only the videoPath extra, gives a save
        // without text to compare against.
        VideoEditActivity plain = TestSupport.open(VideoEditActivity.class, "videoPath", text.getIntent().getStringExtra("videoPath"));
        // Different frame hashes at 1.5 s show that the text was drawn into the picture.
        assertNotEquals(frame(save(plain, "0", "3")), frame(withText));
    }

    @Test
    public void backFromTheAlbumDoesNothing() {
        click(main.findViewById(R.id.con_03));
        Intent album = nextStarted(main);
        // A cancelled result with null data must not lead to any further screen being started.
        shadowOf(main).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(main));
    }
}
