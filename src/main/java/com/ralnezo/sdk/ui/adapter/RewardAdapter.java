package com.ralnezo.sdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.Reward;
import com.ralnezo.sdk.ui.fragment.ItemClickListener;

import java.util.ArrayList;

/**
 * Rows of rewards: the advertisement's title and its point. A null list shows no row.
 */
public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.ViewHolder> {
    public ArrayList<Reward> items;
    private final ItemClickListener listener;

    public RewardAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gad_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Reward reward = items.get(position);
        holder.title.setText(reward.getAdvertisement().getTitle());
        holder.detail.setText(holder.detail.getContext().getString(R.string.reward_point, reward.getPoint()));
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
