package com.jalderel.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalderel.audio.dao.DatabaseManager;
import com.jalderel.audio.entitys.RecordEntity;
import com.jalderel.audio.ui.mime.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** Shared steps of the tests: waiting for the app's background work, media files, ffprobe. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s, polling every 20 ms. The condition is checked right after idling,
        // so results just posted to the main looper count.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** MainActivity on the tab at index (0 home, 1 audio, 2 video, 3 text, 4 local, 5 mine). */
    public static MainActivity mainOnTab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tabs are the siblings of tab_one, and the index is the child position. Reordering the
        // bar shifts every test's indices.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_one).getParent();
        tabs.getChildAt(index).performClick();
        // Runs the posted fragment switch so the tab's views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The row at position of the shown list, laid out. */
    public static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // RecyclerView binds rows only after layout, so it is laid out at 540x1920 first. A row
        // outside that area has no holder, and the call then fails.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 540, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /** Saves a record of the file through the app's dao. */
    public static RecordEntity record(File file, String type) {
        // The record's name is the file name, extension included.
        RecordEntity record = new RecordEntity(file.getName(), file.getPath(), type);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getRecordDao().insert(record);
        return record;
    }

    public static List<RecordEntity> records(String type) {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getRecordDao().queryType(type);
    }

    /** Picks the file of that title in the picker that host started, and hands the result back to host. */
    @SuppressWarnings("unchecked")
    public static void pick(Activity host, String title) throws Exception {
        Intent pick = nextStarted(host);
        // The picker class comes from the intent, so any picker the host starts works.
        Activity picker = Robolectric.buildActivity((Class<Activity>) Class.forName(pick.getComponent().getClassName()), pick).setup().get();
        android.widget.ListView list = find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item whose text contains title is clicked, not only the first.
            if (list.getAdapter().getItem(i).toString().contains(title)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(host).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the tool's fields, saves, and returns the saved file's path, or the toast that refused it. */
    public static String save(Activity tool, String... fields) {
        // At most three fields. A fourth throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.et_one, R.id.et_two, R.id.et_three};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) tool.findViewById(ids[i])).setText(fields[i]);
        }
        // Clears earlier toasts so the wait below only sees the save's answer.
        org.robolectric.shadows.ShadowToast.reset();
        // Counts records of all three types. The success toast must come with exactly one new
        // record, and any other toast with none.
        int before = records("type_audio").size() + records("type_video").size() + records("type_text").size();
        click(tool.findViewById(R.id.tv_save));
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        int after = records("type_audio").size() + records("type_video").size() + records("type_text").size();
        assertTrue(toast, toast.equals("保存成功") == (after == before + 1));
        if (!toast.equals("保存成功")) {
            return toast;
        }
        // The highest id is the record just saved.
        android.database.Cursor newest = DatabaseManager.getInstance(tool).getReadableDatabase().rawQuery("SELECT path FROM record ORDER BY id DESC", null);
        newest.moveToFirst();
        return newest.getString(0);
    }

    /** The tool activity opened with those extras (name, value, ...). */
    public static <T extends Activity> T open(Class<T> tool, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool);
        // Extras come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(tool, intent).setup().get();
    }

    /** A media folder served by the media-store stand-in. */
    public static File mediaFolder() throws Exception {
        // Each call makes a new folder and points the provider's static folder at it. The last
        // call wins.
        File folder = java.nio.file.Files.createTempDirectory("media").toFile();
        MediaStoreProvider.folder = folder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return folder;
    }

    /** Runs ffmpeg (or ffprobe) and returns what it printed. */
    public static String run(String... command) throws Exception {
        // stderr is merged into the output, and stdin comes from /dev/null so the tool cannot wait
        // for input. A non-zero exit fails with the output as the message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out, p.waitFor() == 0);
        return out;
    }

    /** A tone of the given seconds (mono) written to file. */
    public static File tone(File file, double seconds) throws Exception {
        // A 440 Hz sine in one channel. The container follows the file's extension, e.g. 5 gives a
        // 5 s tone.
        run("ffmpeg", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ac", "1", file.getPath());
        return file;
    }

    /** The media file's length in seconds, measured by ffprobe. */
    public static double seconds(String path) throws Exception {
        // csv=p=0 prints only the number, e.g. "5.000000".
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** Clicks the view and runs what the click posted. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text shown under root, one a line. */
    public static String texts(View root) {
        StringBuilder all = new StringBuilder();
        // Only shown TextViews count, buttons included, in depth-first order. isShown also checks
        // ancestors, so hidden subtrees add nothing.
        if (root instanceof TextView && root.isShown()) {
            all.append(((TextView) root).getText()).append('\n');
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    /** The first view of that class under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, with root itself checked first. Returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view under root that shows exactly text. */
    public static View withText(View root, String text) {
        // Exact match. contentEquals also compares styled text by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
