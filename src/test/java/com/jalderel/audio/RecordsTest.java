/*
 * Covers the audio, video and text record lists on tabs 1, 2 and 3, which show entries saved
 * through the app's DAO rather than files scanned from disk. audioListWith writes one-second
 * tones, inserts a "type_audio" record for each, and waits for tab 1 to show that many rows. Tests
 * act on row 0 and then check the file on disk, the DAO records and the toasts. FileUtils.reName
 * is also called directly.
 */
package com.jalderel.audio;

import static com.jalderel.audio.TestSupport.click;
import static com.jalderel.audio.TestSupport.mainOnTab;
import static com.jalderel.audio.TestSupport.nextStarted;
import static com.jalderel.audio.TestSupport.record;
import static com.jalderel.audio.TestSupport.records;
import static com.jalderel.audio.TestSupport.row;
import static com.jalderel.audio.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.jalderel.audio.ui.mime.audio.AudioEditActivity;
import com.jalderel.audio.ui.mime.main.MainActivity;
import com.jalderel.audio.ui.mime.splicing.SplicingActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;
import com.jalderel.audio.ui.mime.video.VideoEditActivity;
import com.jalderel.audio.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = TestSupport.mediaFolder();
    }

    /**
     * Each file becomes a one-second tone plus a record. Waiting for the row count to equal the
     * number of files means the background load has finished.
     */
    private MainActivity audioListWith(File... files) throws Exception {
        for (File file : files) {
            record(TestSupport.tone(file, 1), "type_audio");
        }
        MainActivity main = mainOnTab(1);
        TestSupport.waitFor(() -> rows(main) == files.length);
        return main;
    }

    /**
     * Always renames row 0: it opens the dialog, types the name without extension and confirms. A
     * refused name leaves the dialog showing.
     */
    private void rename(MainActivity main, String name) {
        click(row(main, 0).findViewById(R.id.tv_edit_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void listsShowRecordsOfTheirTypeOrTheEmptyHint() throws Exception {
        MainActivity main = audioListWith(new File(dir, "a.wav"));
        assertEquals("a.wav", ((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString());
        assertFalse(main.findViewById(R.id.tv_warn).isShown());
        // No video records exist, so tab 2 must end with zero rows and the empty hint tv_warn
        // visible.
        MainActivity video = mainOnTab(2);
        TestSupport.waitFor(() -> video.findViewById(R.id.tv_warn).isShown());
        assertEquals(0, rows(video));
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRow() throws Exception {
        File file = new File(dir, "a.wav");
        MainActivity main = audioListWith(file);
        click(row(main, 0).findViewById(R.id.tv_delete));
        // The negative button cancels the delete, and the file must survive.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(file.exists());
        click(row(main, 0).findViewById(R.id.tv_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(file.exists());
        assertEquals(0, rows(main));
        // Deleting removes the DAO record as well as the file, and the empty hint returns.
        assertTrue(records("type_audio").isEmpty());
        assertTrue(main.findViewById(R.id.tv_warn).isShown());
    }

    @Test
    public void renameIsKeptAfterComingBackAndRefusesTakenNames() throws Exception {
        MainActivity main = audioListWith(new File(dir, "a.wav"));
        rename(main, "song");
        assertTrue(new File(dir, "song.wav").exists());
        // A fresh MainActivity reloads from the DAO, so the new name shown here proves the record
        // itself was updated.
        MainActivity back = mainOnTab(1);
        TestSupport.waitFor(() -> rows(back) == 1);
        assertEquals("song.wav", ((TextView) row(back, 0).findViewById(R.id.tv_name)).getText().toString());
        // An empty name is refused with a toast, and the dialog stays open.
        rename(back, "");
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Renaming to the current name and renaming to the name of a file already on disk each
        // have their own refusal toast. In both cases song.wav stays.
        rename(back, "song");
        assertEquals("名字重复,请更换名字", ShadowToast.getTextOfLatestToast());
        TestSupport.tone(new File(dir, "taken.wav"), 1);
        rename(back, "taken");
        assertEquals("文件已存在,请更换名字", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "song.wav").exists());
    }

    @Test
    public void reNameRefusesATakenOrTheSameName() throws Exception {
        File a = TestSupport.tone(new File(dir, "a.wav"), 1);
        TestSupport.tone(new File(dir, "b.wav"), 1);
        // reName returns an empty string when the target already exists or equals the current
        // name. Otherwise it returns the new path in the same folder, for example dir/c.wav for
        // "c.wav".
        assertEquals("", FileUtils.reName(a.getPath(), "b.wav"));
        assertEquals("", FileUtils.reName(a.getPath(), "a.wav"));
        assertTrue(a.exists());
        assertEquals(new File(dir, "c.wav").getPath(), FileUtils.reName(a.getPath(), "c.wav"));
    }

    @Test
    public void shareSendsAContentUriOfTheFile() throws Exception {
        MainActivity main = audioListWith(new File(dir, "a.wav"));
        click(row(main, 0).findViewById(R.id.tv_share));
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. That intent's EXTRA_STREAM is a
        // content URI under the app's file-provider authority, whose path ends with the file name.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.cdjshub.zyyyjj.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/a.wav"));
    }

    @Test
    public void audioRowsOpenClipSpliceAndConvert() throws Exception {
        File mp3 = new File(dir, "b.mp3");
        // b.mp3 is inserted last, and the loop below expects it at row 0.
        MainActivity main = audioListWith(new File(dir, "a.wav"), mp3);
        int[] actions = {R.id.tv_splicing, R.id.tv_zh};
        Class<?>[] screens = {SplicingActivity.class, TransformationActivity.class};
        for (int i = 0; i < actions.length; i++) {
            click(row(main, 0).findViewById(actions[i]));
            Intent opened = nextStarted(main);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(mp3.getPath(), opened.getStringExtra("path"));
        }
        // Clipping converts the mp3 to a WAV file in the background, then opens AudioEditActivity
        // with that non-empty .wav path.
        click(row(main, 0).findViewById(R.id.tv_clip));
        Intent[] editor = new Intent[1];
        TestSupport.waitFor(() -> (editor[0] = nextStarted(main)) != null);
        assertEquals(AudioEditActivity.class.getName(), editor[0].getComponent().getClassName());
        String wav = editor[0].getStringExtra("path");
        assertTrue(wav.endsWith(".wav") && new File(wav).length() > 0);
        // Overwriting the mp3 with plain text makes the conversion fail. A toast is expected and
        // no activity is started.
        Files.writeString(mp3.toPath(), "not audio");
        click(row(main, 0).findViewById(R.id.tv_clip));
        TestSupport.waitFor(() -> "WAV格式转换失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(main));
    }

    @Test
    public void videoAndTextRowsOpenTheVideoEditor() throws Exception {
        for (String type : new String[]{"type_video", "type_text"}) {
            File video = new File(dir, type + ".mp4");
            // ffmpeg's testsrc makes a 1-second 64x64 video. Records of both "type_video" and
            // "type_text" open VideoEditActivity with the path in "videoPath".
            TestSupport.run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64", video.getPath());
            record(video, type);
            // "type_video" records are listed on tab 2 and "type_text" records on tab 3.
            MainActivity main = mainOnTab(type.equals("type_video") ? 2 : 3);
            TestSupport.waitFor(() -> rows(main) == 1);
            click(row(main, 0).findViewById(R.id.tv_edit));
            Intent opened = nextStarted(main);
            assertEquals(VideoEditActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(video.getPath(), opened.getStringExtra("videoPath"));
        }
    }
}
