/*
 * Base RecyclerView adapter: it keeps its own copy of the items, inflates layoutId for every row
 * and lets the subclass fill the row through show. Taps on any of the ACTIONS views present in a
 * row go to the shared BaseAdapterOnClick, with the row's position and item.
 */
package com.jalderel.audio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.jalderel.audio.R;

import java.util.ArrayList;
import java.util.List;

/** The rows of a list: each shows its item, and a tap on one of its action views is handed on. */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A row layout may hold any subset of these views; absent ones are skipped.
     */
    private static final int[] ACTIONS = {R.id.tv_clip, R.id.tv_splicing, R.id.tv_zh, R.id.tv_edit, R.id.tv_edit_name, R.id.tv_share, R.id.tv_delete};
    protected final Context context;
    private final List<T> items;
    private final int layoutId;
    private final BaseAdapterOnClick onClick;

    protected ItemAdapter(Context context, List<T> items, int layoutId, BaseAdapterOnClick onClick) {
        this.context = context;
        // Copied, so later changes to the caller's list don't reach the adapter until
        // addAllAndClear is called.
        this.items = new ArrayList<>(items);
        this.layoutId = layoutId;
        this.onClick = onClick;
    }

    public void addAllAndClear(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        items.clear();
        items.addAll(copy);
        // Every row is redrawn, since the whole list may differ.
        notifyDataSetChanged();
    }

    protected abstract void show(View row, T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        show(holder.itemView, items.get(position));
        // Listeners are set again on each bind because rows are recycled across items.
        for (int id : ACTIONS) {
            View action = holder.itemView.findViewById(id);
            if (action != null) {
                action.setOnClickListener(v -> {
                    // The position is read at tap time, not bind time, so a row that moved since
                    // binding reports where it is now.
                    int at = holder.getAdapterPosition();
                    onClick.baseOnClick(v, at, items.get(at));
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
