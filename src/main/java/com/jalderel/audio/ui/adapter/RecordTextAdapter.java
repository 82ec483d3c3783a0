/*
 * Shows saved records exactly as RecordAudioAdapter does, each row with its name, and adds no
 * behaviour of its own.
 */
package com.jalderel.audio.ui.adapter;

import android.content.Context;

import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.jalderel.audio.entitys.RecordEntity;

import java.util.List;

public class RecordTextAdapter extends RecordAudioAdapter {
    public RecordTextAdapter(Context context, List<RecordEntity> list, int layoutId, BaseAdapterOnClick onClick) {
        super(context, list, layoutId, onClick);
    }
}
