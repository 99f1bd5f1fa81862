/*
 * Shows rewards in a list under a toolbar whose close button leaves the screen. Once the activity
 * is created, a fragment-scoped view model is asked for rewards. When they arrive the progress is
 * hidden, the adapter's items are replaced and redrawn, and an empty view appears if the list has
 * nothing. A null response only shows an error toast.
 */
package com.ralnezo.sdk.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.ralnezo.sdk.R;
import com.ralnezo.sdk.databinding.GadFragmentRewardListBinding;
import com.ralnezo.sdk.model.RewardListResponse;
import com.ralnezo.sdk.ui.adapter.RewardAdapter;
import com.ralnezo.sdk.viewmodel.GadRewardListViewModel;

import org.jetbrains.annotations.NotNull;

/**
 * 보상 목록 화면
 */
public class RewardListFragment extends BaseListFragment {

    /**
     * Set in onCreateView and read by onActivityCreated and onRewardsLoaded.
     */
    public GadFragmentRewardListBinding binding;

    /**
     * Kept in a field so onRewardsLoaded can replace its items; it is created in
     * onActivityCreated.
     */
    public RewardAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.gad_fragment_reward_list, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GadRewardListViewModel viewModel = new ViewModelProvider(this).get(GadRewardListViewModel.class);

        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setTitle(R.string.reward_list);

        binding.rewardList.setAdapter(adapter = new RewardAdapter((view, reward) -> {

        }));

        // Tied to the view lifecycle, so no results are delivered after the view is destroyed.
        viewModel.getRewards().observe(getViewLifecycleOwner(), this::onRewardsLoaded);
    }

    private void onRewardsLoaded(RewardListResponse response) {
        // Called before the null check, so hideProgress runs whether loading succeeded or failed.
        hideProgress();

        if (response == null) {
            Toast.makeText(requireContext(), R.string.error_msg_get_rewards, Toast.LENGTH_SHORT).show();
        } else {
            // The adapter's list is swapped as a whole, so notifyDataSetChanged redraws all rows.
            adapter.items = response.getItems();
            adapter.notifyDataSetChanged();

            // The empty view is visible for a null or empty list and hidden otherwise.
            binding.empty.setVisibility(response.getItems() == null || response.getItems().size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }
}
