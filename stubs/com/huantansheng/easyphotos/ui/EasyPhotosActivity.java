package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huantansheng.easyphotos.EasyPhotos;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the EasyPhotos album library (not served): lists the media store's videos (with
 * onlyVideo) or images with a thumbnail each; a tap returns that file's path.
 */
public class EasyPhotosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the onlyVideo extra is read. The count and video extras are ignored, so one tap
        // ends the pick and images and videos are never listed together. EasyPhotos instead
        // honours setCount and setVideo.
        boolean video = getIntent().getBooleanExtra("onlyVideo", false);
        setTitle(video ? "选择视频" : "选择图片");
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> paths = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                row.setPadding(16, 16, 16, 16);
                ImageView thumb = new ImageView(getContext());
                row.addView(thumb, new LinearLayout.LayoutParams(160, 160));
                TextView name = new TextView(getContext());
                name.setPadding(24, 0, 0, 0);
                name.setText(new File(getItem(position)).getName());
                row.addView(name);
                if (EasyPhotos.getImageEngine() != null) {
                    EasyPhotos.getImageEngine().loadPhoto(getContext(), Uri.fromFile(new File(getItem(position))), thumb);
                }
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> picked = new ArrayList<>();
            picked.add(paths.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EasyPhotos.RESULT_PATHS, picked));
            finish();
        });
        setContentView(list);
    }
}
