/*
 * Robolectric tests that drive each audio tool end to end and check real ffmpeg output. setUp
 * writes tones a.mp3 (5 s), b.wav (3 s) and "My Song.mp3" (4 s), plus a red cover image, into the
 * media folder and grants storage permissions. Each test opens a tool, feeds it input through the
 * TestSupport helpers and saves. It then measures the saved file's length, loudness, channels or
 * streams with ffmpeg and ffprobe.
 */
package com.jalderel.audio;

import static com.jalderel.audio.TestSupport.click;
import static com.jalderel.audio.TestSupport.open;
import static com.jalderel.audio.TestSupport.pick;
import static com.jalderel.audio.TestSupport.run;
import static com.jalderel.audio.TestSupport.save;
import static com.jalderel.audio.TestSupport.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;

import com.jalderel.audio.ui.mime.audio.AudioEditActivity;
import com.jalderel.audio.ui.mime.blank.BlankActivity;
import com.jalderel.audio.ui.mime.cover.CoverActivity;
import com.jalderel.audio.ui.mime.fadeIn.FadeInActivity;
import com.jalderel.audio.ui.mime.inverted.InvertedActivity;
import com.jalderel.audio.ui.mime.main.MainActivity;
import com.jalderel.audio.ui.mime.speed.VariableSpeedActivity;
import com.jalderel.audio.ui.mime.splicing.SplicingActivity;
import com.jalderel.audio.ui.mime.stereo.StereoActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
import com.jalderel.audio.ui.mime.volume.VolumeAdjustActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {
    /**
     * Paths of the 5 s and 3 s tones; the 4 s file is reached only by its title through the
     * picker.
     */
    private String a;
    private String b;

    @Before
    public void setUp() throws Exception {
        File dir = TestSupport.mediaFolder();
        a = TestSupport.tone(new File(dir, "a.mp3"), 5).getPath();
        b = TestSupport.tone(new File(dir, "b.wav"), 3).getPath();
        TestSupport.tone(new File(dir, "My Song.mp3"), 4);
        // A one-frame 64×64 red PNG for the cover test.
        run("ffmpeg", "-f", "lavfi", "-i", "color=c=red:s=64x64", "-frames:v", "1", new File(dir, "cover.png").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Mean volume in dB, of the part that the extra ffmpeg input options (such as -ss, -t) select. */
    private static double meanVolume(String path, String... part) throws Exception {
        // Eight fixed slots hold ffmpeg, -i, path, -af, volumedetect, -f, null and -. The part
        // options go between ffmpeg and -i so they apply to the input; part {"-t","5"} gives
        // ffmpeg -t 5 -i path -af volumedetect -f null -.
        String[] command = new String[part.length + 8];
        command[0] = "ffmpeg";
        System.arraycopy(part, 0, command, 1, part.length);
        System.arraycopy(new String[]{"-i", path, "-af", "volumedetect", "-f", "null", "-"}, 0, command, part.length + 1, 7);
        String out = run(command);
        // The regex keeps only the number after "mean_volume:" in ffmpeg's log; if that line is
        // absent the text is left unchanged and parseDouble throws.
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }

    private static void assertSeconds(double expected, String path) throws Exception {
        // Allows 0.15 s either way around the expected length.
        assertEquals(expected, seconds(path), 0.15);
    }

    @Test
    public void homeAudioEditConvertsThePickThenCuts() throws Exception {
        // Runs once with a plain name and once with a name containing a space, each through a
        // fresh main screen.
        for (String title : new String[]{"a.mp3", "My Song.mp3"}) {
            MainActivity main = TestSupport.mainOnTab(0);
            click(main.findViewById(R.id.con_01));
            pick(main, title);
            Intent[] editor = new Intent[1];
            // The pick is converted before the editor opens, so the test polls until the home
            // screen starts an activity and then checks that it was handed a wav.
            TestSupport.waitFor(() -> (editor[0] = TestSupport.nextStarted(main)) != null);
            String wav = editor[0].getStringExtra("path");
            assertTrue(wav.endsWith(".wav"));
            AudioEditActivity edit = open(AudioEditActivity.class, "path", wav);
            // An inverted range is refused with the toast text, while 1 to 3 s saves a 2 s clip.
            assertEquals("开始时间必须小于结束时间", save(edit, "3", "1"));
            assertSeconds(2, save(edit, "1", "3"));
        }
    }

    @Test
    public void spliceJoinsTwoOrMoreFilesInOrder() throws Exception {
        SplicingActivity splice = open(SplicingActivity.class, "path", a);
        // Opened with one file, so the first save is refused; adding b.wav makes two.
        assertEquals("请至少添加两个音频", save(splice));
        click(splice.findViewById(R.id.tv_pick));
        pick(splice, "b.wav");
        String joined = save(splice);
        // The joined length is 5 s + 3 s = 8 s. The first 5 s must be no more than 0.5 dB quieter
        // than the part after 5 s.
        assertSeconds(8, joined);
        assertTrue(meanVolume(joined, "-t", "5") > meanVolume(joined, "-ss", "5") - 0.5);
    }

    @Test
    public void convertSavesTheChosenFormat() throws Exception {
        TransformationActivity convert = open(TransformationActivity.class);
        click(convert.findViewById(R.id.tv_pick));
        pick(convert, "b.wav");
        ((Spinner) convert.findViewById(R.id.sp_format)).setSelection(0);
        String mp3 = save(convert);
        assertTrue(mp3.endsWith(".mp3"));
        assertSeconds(3, mp3);
    }

    @Test
    public void speedChangesTheLengthByTheFactor() throws Exception {
        // 3 is out of range and refused; 2.0 shortens the 5 s tone to 2.5 s.
        assertEquals("请输入0.5到2.0之间的速度", save(open(VariableSpeedActivity.class, "path", a, "id", "1"), "3"));
        assertSeconds(2.5, save(open(VariableSpeedActivity.class, "path", a, "id", "1"), "2.0"));
    }

    @Test
    public void volumeScalesTheLoudness() throws Exception {
        String quieter = save(open(VolumeAdjustActivity.class, "path", b, "id", "1"), "0.5");
        // A factor of 0.5 lowers the mean by 20·log10(0.5) ≈ −6 dB, checked within 0.5 dB.
        assertEquals(meanVolume(b) - 6, meanVolume(quieter), 0.5);
    }

    @Test
    public void fadeStartsAndEndsNearSilence() throws Exception {
        assertEquals("请输入淡入或淡出时长", save(open(FadeInActivity.class, "path", b, "id", "1"), "0", "0"));
        // With 1 s fades on the 3 s tone, the first 0.1 s and the part from 2.9 s must each be
        // more than 15 dB below the 0.2 s window at 1.4 s, which lies between the fades.
        String faded = save(open(FadeInActivity.class, "path", b, "id", "1"), "1", "1");
        double middle = meanVolume(faded, "-ss", "1.4", "-t", "0.2");
        assertTrue(meanVolume(faded, "-t", "0.1") < middle - 15);
        assertTrue(meanVolume(faded, "-ss", "2.9") < middle - 15);
    }

    @Test
    public void stereoSavesTwoChannels() throws Exception {
        String stereo = save(open(StereoActivity.class, "path", a, "id", "1"));
        assertEquals("2", run("ffprobe", "-v", "error", "-show_entries", "stream=channels", "-of", "csv=p=0", stereo).trim());
    }

    @Test
    public void reverseSavesTheSoundBackwards() throws Exception {
        String toneThenSilence = new File(new File(a).getParent(), "ts.wav").getPath();
        // One second of sine followed by one second of silence. Reversed, the first 0.9 s is
        // silence and the part after 1.1 s is tone, keeping 0.1 s clear of the boundary, so the
        // start must be over 40 dB quieter.
        run("ffmpeg", "-f", "lavfi", "-i", "sine=duration=1", "-af", "apad=pad_dur=1", toneThenSilence);
        String reversed = save(open(InvertedActivity.class, "path", toneThenSilence, "id", "1"));
        assertTrue(meanVolume(reversed, "-t", "0.9") < meanVolume(reversed, "-ss", "1.1") - 40);
    }

    @Test
    public void blankMakesSilenceOfTheLength() throws Exception {
        // Both an empty field and 0 are refused; 3 saves three seconds whose mean stays below −90
        // dB.
        assertEquals("请输入大于0的时长", save(open(BlankActivity.class), ""));
        assertEquals("请输入大于0的时长", save(open(BlankActivity.class), "0"));
        String blank = save(open(BlankActivity.class), "3");
        assertSeconds(3, blank);
        assertTrue(meanVolume(blank) < -90);
    }

    @Test
    public void coverEmbedsThePickedImage() throws Exception {
        CoverActivity cover = open(CoverActivity.class, "path", a, "id", "1");
        // Saving before a cover is picked is refused. After cover.png is picked, ffprobe must
        // report a stream with the attached_pic disposition set.
        assertEquals("请先选择封面图片", save(cover));
        click(cover.findViewById(R.id.tv_pick));
        pick(cover, "cover.png");
        String saved = save(cover);
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "stream_disposition=attached_pic", "-of", "csv=p=0", saved).contains("1"));
    }
}
