package com.ralnezo.sdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.Mission;
import com.ralnezo.sdk.ui.fragment.ItemClickListener;

import java.util.ArrayList;

/**
 * Rows of missions: the advertisement's title and its review state. A null list shows no row.
 */
public class MissionAdapter extends RecyclerView.Adapter<MissionAdapter.ViewHolder> {
    public ArrayList<Mission> items;
    private final ItemClickListener listener;

    public MissionAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gad_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Mission mission = items.get(position);
        holder.title.setText(mission.getAdvertisement().getTitle());
        holder.detail.setText(mission.getStatus() == 1 ? R.string.mission_status_accepted : R.string.mission_status_review);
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
            view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
        }
    }
}
