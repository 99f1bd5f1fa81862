/*
 * Supplies the per-row binding for rewards; inflation, counting and clicks come from RowAdapter.
 */
package com.ralnezo.sdk.ui.adapter;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.Reward;
import com.ralnezo.sdk.ui.fragment.ItemClickListener;

/**
 * Rows of rewards: the advertisement's title and its point. A null list shows no row.
 */
public class RewardAdapter extends RowAdapter<Reward> {
    public RewardAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    void bind(ViewHolder holder, Reward reward) {
        holder.title.setText(reward.getAdvertisement().getTitle());
        // The point is passed as a format argument to the reward_point string, so its wording and
        // placement come from that resource.
        holder.detail.setText(holder.detail.getContext().getString(R.string.reward_point, reward.getPoint()));
    }
}
