package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

/**
 * Stand-in for the EasyPhotos album library (not served): opens an album of the media store's
 * images or videos; the picked paths come back to the caller's onActivityResult under
 * RESULT_PATHS.
 */
public class EasyPhotos {
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";
    static ImageEngine imageEngine;

    /**
     * isShowCamera and useWidth are ignored here, so no camera entry is offered, unlike
     * EasyPhotos, which offers one when isShowCamera is true.
     */
    public static Builder createAlbum(Context context, boolean isShowCamera, boolean useWidth, ImageEngine engine) {
        imageEngine = engine;
        return new Builder((Activity) context);
    }

    public static ImageEngine getImageEngine() {
        return imageEngine;
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, EasyPhotosActivity.class);
        }

        public Builder setCount(int count) {
            intent.putExtra("count", count);
            return this;
        }

        public Builder setFileProviderAuthority(String authority) {
            return this;
        }

        public Builder setVideo(boolean video) {
            intent.putExtra("video", video);
            return this;
        }

        public Builder onlyVideo() {
            intent.putExtra("onlyVideo", true);
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
