/*
 * Shows missions in a list under a toolbar whose close button leaves the screen. Once the activity
 * is created, a fragment-scoped view model is asked for missions. When they arrive the progress is
 * hidden, the adapter's items are replaced and redrawn, and an empty view is shown if there are
 * none. A null response only shows an error toast.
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
import com.ralnezo.sdk.databinding.GadFragmentMissionListBinding;
import com.ralnezo.sdk.model.MissionListResponse;
import com.ralnezo.sdk.ui.adapter.MissionAdapter;
import com.ralnezo.sdk.viewmodel.GadMissionListViewModel;

import org.jetbrains.annotations.NotNull;

/**
 * 미션목록 화면
 */
public class MissionListFragment extends BaseListFragment {

    /**
     * Set in onCreateView and used by onActivityCreated and onMissionsLoaded.
     */
    public GadFragmentMissionListBinding binding;

    /**
     * Kept in a field so onMissionsLoaded can swap in new items; it is created in
     * onActivityCreated.
     */
    public MissionAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.gad_fragment_mission_list, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GadMissionListViewModel viewModel = new ViewModelProvider(this).get(GadMissionListViewModel.class);

        binding.toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setTitle(R.string.mission_list);

        binding.missionList.setAdapter(adapter = new MissionAdapter((view, mission) -> {

        }));

        // Observed with the view lifecycle, so results stop being delivered once the view is
        // destroyed.
        viewModel.getMissions().observe(getViewLifecycleOwner(), this::onMissionsLoaded);
    }

    private void onMissionsLoaded(MissionListResponse response) {
        // Runs before the null check, so hideProgress is called on both success and failure.
        hideProgress();

        if (response == null) {
            Toast.makeText(requireContext(), R.string.error_msg_get_missions, Toast.LENGTH_SHORT).show();
        } else {
            // The whole list is replaced, so notifyDataSetChanged redraws every row.
            adapter.items = response.getItems();
            adapter.notifyDataSetChanged();

            // The empty view shows for a null or empty list and is hidden otherwise.
            binding.empty.setVisibility(response.getItems() == null || response.getItems().size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }
}
