/*
 * Subclasses only supply bind. This class inflates gad_item_row for each row, finds the title and
 * detail views once per holder, and wires the row click to the listener.
 */
package com.ralnezo.sdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.ui.fragment.ItemClickListener;

import java.util.ArrayList;

/**
 * Rows of a title and a detail, shared by MissionAdapter and RewardAdapter. A null list shows no
 * row; a click tells the listener the row's position.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter<T>.ViewHolder> {
    /**
     * Callers replace this list directly. The adapter reads it on every count and bind, so the
     * RecyclerView shows a change only after it is notified.
     */
    public ArrayList<T> items;
    private final ItemClickListener listener;

    RowAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    abstract void bind(ViewHolder holder, T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gad_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            detail = view.findViewById(R.id.detail);
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and the listener receives that value as it is.
            view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
        }
    }
}
