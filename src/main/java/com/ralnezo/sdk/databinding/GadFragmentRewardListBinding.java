/*
 * Holds the reward list layout's empty-state text, its RecyclerView and its toolbar. Each is found
 * once by id under the root when DataBinderMapperImpl builds the binding.
 */
package com.ralnezo.sdk.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.sdk.R;

public class GadFragmentRewardListBinding extends ViewDataBinding {
  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView rewardList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The ids are searched under _root only, so views outside the inflated layout are not found.
   */
  public GadFragmentRewardListBinding(@Nullable DataBindingComponent _bindingComponent, @NonNull View _root) {
    super(_bindingComponent, _root);
    this.empty = _root.findViewById(R.id.empty);
    this.rewardList = _root.findViewById(R.id.reward_list);
    this.toolbar = _root.findViewById(R.id.toolbar);
  }
}
