/*
 * Lists one folder's files, sorted by lower-cased name, as media rows.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.viterbi.common.utils.VTBStringBaseUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Plain stand-in for the device's media store (a device service; Robolectric has none): answers
 * queries on the audio, video and image collections with the files of one folder, measuring
 * each length for real. Register it for authority "media" and set folder first.
 */
public class MediaStoreProvider extends ContentProvider {
    public static File folder;
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "ogg", "aac", "flac", "amr");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "webp", "gif");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored, whereas the device media store filters
        // and sorts rows by them.
        String path = uri.getPath();
        List<String> kind = path.contains("/audio/") ? AUDIO : path.contains("/video/") ? VIDEO : IMAGES;
        String[] columns = {"_id", "_data", "_display_name", "title", "artist", "duration", "_size", "date_modified"};
        MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files, Comparator.comparing(file -> file.getName().toLowerCase()));
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !kind.contains(name.substring(dot + 1).toLowerCase())) {
                continue;
            }
            long duration = kind == IMAGES ? 0 : VTBStringBaseUtils.getLocalVideoDuration(files[i].getPath());
            Object[] values = {i + 1, files[i].getAbsolutePath(), name, name.substring(0, dot), null, duration,
                    files[i].length(), files[i].lastModified() / 1000};
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (int c = 0; c < columns.length; c++) {
                row.add(columns[c], values[c]);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing, returning null, where the device media store inserts a row and returns its
        // Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
