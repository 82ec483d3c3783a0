/*
 * Renders the app's start into one picture under Robolectric's native graphics. The launcher
 * window is drawn into a 540x960 bitmap, and if a dialog is showing it is dimmed over and drawn on
 * top in a centred 480-wide box. Then the texts of the topmost drawn view are printed and the
 * bitmap is saved as PNG.
 */
package com.jalderel.audio;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalderel.audio.ui.mime.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * The README's start: the host's part under Robolectric. Serves the folder given as -Dmedia
 * through the media-store stand-in, launches LauncherActivity, lets the splash run, then prints
 * the visible screen's texts and writes its picture to -Dpng (screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        MediaStoreProvider.folder = new File(System.getProperty("media", "media"));
        // MediaStoreProvider is registered under the "media" authority on the chosen folder, in
        // the same way TestSupport.mediaFolder does it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling for 3000 ms of wall time outlasts the splash delay, which LauncherTest expects to
        // be at least 1500 ms, so the consent dialog, if any, is already up.
        long end = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // EXACTLY on both axes makes the launcher window fill the whole 540x960 bitmap.
        draw(screen, canvas, 540, 960, View.MeasureSpec.EXACTLY);
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
            // Alpha 120 of black dims the launcher. The translate then puts the dialog 30 px in
            // from each side (30 + 480 + 30 = 540) and 240 px down.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate(30, 240);
            // AT_MOST lets the dialog take its own height, capped at 480 px.
            draw(screen, canvas, 480, 480, View.MeasureSpec.AT_MOST);
        }
        // screen is the dialog's decor view whenever the dialog was drawn, so only the dialog's
        // texts are printed in that case.
        System.out.println("=== visible screen ===\n" + TestSupport.texts(screen));
        File png = new File(System.getProperty("png", "screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Measure, layout and draw must run in this order. Layout uses the measured height, so a view
     * shorter than the allowed height is not stretched.
     */
    private static void draw(View view, Canvas canvas, int width, int height, int heightMode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, width, view.getMeasuredHeight());
        view.draw(canvas);
    }
}
