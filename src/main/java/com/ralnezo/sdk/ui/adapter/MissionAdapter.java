/*
 * Supplies the per-row binding for missions; inflation, counting and clicks come from RowAdapter.
 */
package com.ralnezo.sdk.ui.adapter;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.model.Mission;
import com.ralnezo.sdk.ui.fragment.ItemClickListener;

/**
 * Rows of missions: the advertisement's title and its review state. A null list shows no row.
 */
public class MissionAdapter extends RowAdapter<Mission> {
    public MissionAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    void bind(ViewHolder holder, Mission mission) {
        holder.title.setText(mission.getAdvertisement().getTitle());
        // Only status 1 reads as accepted; 0 and any other value show the review text.
        holder.detail.setText(mission.getStatus() == 1 ? R.string.mission_status_accepted : R.string.mission_status_review);
    }
}
