/*
 * Covers the local tab (index 4), which lists audio files found through MediaStoreProvider in a
 * fresh temporary folder. setUp writes ffmpeg tones of 5, 3, 1 and 3 seconds plus a text file. The
 * expected count of two rows (a.mp3 and My Song.wav) shows that short.mp3, c.flac and notes.txt
 * are all left out. Tests then act on rows through TestSupport.row and click, and read the started
 * intents back with nextStarted.
 */
package com.jalderel.audio;

import static com.jalderel.audio.TestSupport.click;
import static com.jalderel.audio.TestSupport.nextStarted;
import static com.jalderel.audio.TestSupport.row;
import static com.jalderel.audio.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalderel.audio.entitys.AudioItem;
import com.jalderel.audio.ui.mime.main.MainActivity;
import com.jalderel.audio.ui.mime.splicing.SplicingActivity;
import com.jalderel.audio.ui.mime.transformation.AudioListActivity;
import com.jalderel.audio.ui.mime.transformation.TransformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalAudioTest {
    /**
     * Granting both storage permissions on the application before MainActivity is built lets the
     * list load without showing the storage hint.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private File dir;

    @Before
    public void setUp() throws Exception {
        // mediaFolder creates a new temp directory and registers the provider on it before every
        // test, so files written by one test never show up in another.
        dir = TestSupport.mediaFolder();
        TestSupport.tone(new File(dir, "a.mp3"), 5);
        TestSupport.tone(new File(dir, "My Song.wav"), 3);
        TestSupport.tone(new File(dir, "short.mp3"), 1);
        TestSupport.tone(new File(dir, "c.flac"), 3);
        Files.writeString(new File(dir, "notes.txt").toPath(), "notes");
    }

    /**
     * The list fills in the background and posts back to the main looper, so the row count is
     * polled rather than read once.
     */
    private MainActivity localTab(int expectedRows) {
        MainActivity main = TestSupport.mainOnTab(4);
        TestSupport.waitFor(() -> rows(main) == expectedRows);
        return main;
    }

    /**
     * row first measures and lays out the RecyclerView at 540x1920; otherwise no view holder
     * exists for the position.
     */
    private String title(Activity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void listsKnownExtensionsOfTwoSecondsOrMore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = localTab(2);
        assertEquals("a.mp3", title(main, 0));
        assertEquals("00:05", ((TextView) row(main, 0).findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("My Song.wav", title(main, 1));
        // textView17 is the storage hint; once permission is granted it must stay hidden.
        assertFalse(main.findViewById(R.id.textView17).isShown());
    }

    @Test
    public void hintAsksForStorageThenLists() throws Exception {
        // No permission is granted in this test, yet the tab is still expected to reach two rows
        // while the hint is shown.
        MainActivity main = localTab(2);
        assertTrue(main.findViewById(R.id.textView17).isShown());
        // b.wav is written after the first load and lasts exactly 2 seconds. It shows up only on
        // reload, and its third row proves that a 2-second file is included.
        TestSupport.tone(new File(dir, "b.wav"), 2);
        click(main.findViewById(R.id.textView17));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric records the request but does not answer it. The test feeds the recorded code
        // and permissions back with both results set to granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> rows(main) == 3);
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = localTab(2);
        TestSupport.tone(new File(dir, "b.wav"), 2);
        // The private mListener of SwipeRefreshLayout is read reflectively so the refresh can be
        // fired directly, as a pull gesture would fire it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.refresh_layout))).onRefresh();
        TestSupport.waitFor(() -> rows(main) == 3);
    }

    @Test
    public void rowsActOnTheirFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = localTab(2);
        click(row(main, 1).findViewById(R.id.tv_splicing));
        assertEquals(SplicingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(row(main, 1).findViewById(R.id.tv_zh));
        // Row 1 is My Song.wav. Its convert action passes that file's full path in the "path"
        // extra.
        assertEquals(new File(dir, "My Song.wav").getPath(), nextStarted(main).getStringExtra("path"));
        click(row(main, 0).findViewById(R.id.tv_clip));
        Intent[] editor = new Intent[1];
        // Clipping finishes in the background before starting the editor. The one-element array
        // lets the lambda keep the intent it polled, whose "path" must name a non-empty file.
        TestSupport.waitFor(() -> (editor[0] = nextStarted(main)) != null);
        assertTrue(new File(editor[0].getStringExtra("path")).length() > 0);
        click(row(main, 0).findViewById(R.id.tv_share));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());

        // The dialog takes the name without extension: entering "renamed" turns My Song.wav into
        // renamed.wav, both on disk and in row 1.
        click(row(main, 1).findViewById(R.id.tv_edit_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText("renamed");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(new File(dir, "renamed.wav").exists());
        assertEquals("renamed.wav", title(main, 1));

        // Confirming the delete removes a.mp3 from disk and drops the list from two rows to one.
        click(row(main, 0).findViewById(R.id.tv_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(new File(dir, "a.mp3").exists());
        assertEquals(1, rows(main));
    }

    @Test
    public void pickerReturnsThePickedFileToTheHomeTool() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity main = TestSupport.mainOnTab(0);
        // tv_05 on the home tab opens AudioListActivity. That picker lists the same two qualifying
        // files.
        click(main.findViewById(R.id.tv_05));
        Intent pick = nextStarted(main);
        AudioListActivity picker = Robolectric.buildActivity(AudioListActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lv_audio);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 1 is My Song.wav. Picking it finishes the picker with the AudioItem in the
        // "audio" extra.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("My Song.wav", ((AudioItem) result.getSerializableExtra("audio")).getTitle());
        // The picker's result is handed back to MainActivity by hand. MainActivity then starts the
        // variable-speed tool with the picked file's path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
        Intent tool = nextStarted(main);
        assertEquals("com.jalderel.audio.ui.mime.speed.VariableSpeedActivity", tool.getComponent().getClassName());
        assertEquals(new File(dir, "My Song.wav").getPath(), tool.getStringExtra("path"));
    }
}
