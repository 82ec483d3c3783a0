/*
 * Fills each ItemAdapter row with an AudioItem's title and duration text.
 */
package com.jalderel.audio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.jalderel.audio.R;
import com.jalderel.audio.entitys.AudioItem;

import java.util.List;

/** The device's audio files, with title and length. */
public class AudioTwoAdapder extends ItemAdapter<AudioItem> {
    public AudioTwoAdapder(Context context, List<AudioItem> list, int layoutId, BaseAdapterOnClick onClick) {
        super(context, list, layoutId, onClick);
    }

    /**
     * The row layout given as layoutId must hold TextViews with ids tv_title and tv_duration,
     * since both are cast and set without a check.
     */
    @Override
    protected void show(View row, AudioItem item) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.tv_duration)).setText(item.getDuration());
    }
}
