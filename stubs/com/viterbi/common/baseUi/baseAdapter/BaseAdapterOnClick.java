package com.viterbi.common.baseUi.baseAdapter;

import android.view.View;

/**
 * Stand-in for the maker's base library (not served): a list row's click, with its position and
 * item.
 */
public interface BaseAdapterOnClick {
    void baseOnClick(View view, int position, Object item);
}
