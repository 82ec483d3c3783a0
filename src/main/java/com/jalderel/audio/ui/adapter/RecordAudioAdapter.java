/*
 * Fills each ItemAdapter row with a saved record's name; the row layout must hold a TextView with
 * id tv_name.
 */
package com.jalderel.audio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.jalderel.audio.R;
import com.jalderel.audio.entitys.RecordEntity;

import java.util.List;

/** Saved records, a name each. */
public class RecordAudioAdapter extends ItemAdapter<RecordEntity> {
    public RecordAudioAdapter(Context context, List<RecordEntity> list, int layoutId, BaseAdapterOnClick onClick) {
        super(context, list, layoutId, onClick);
    }

    @Override
    protected void show(View row, RecordEntity item) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(item.getName());
    }
}
