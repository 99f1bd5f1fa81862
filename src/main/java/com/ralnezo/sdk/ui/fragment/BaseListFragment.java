/*
 * Base for list screens; its layout must contain a view with the progress id.
 */
package com.ralnezo.sdk.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralnezo.sdk.R;

/**
 * A list screen whose layout shows a progress view until the list has loaded.
 */
public class BaseListFragment extends Fragment {

    public void hideProgress() {
        View view = getView();
        // getView is null before the view exists or after it is destroyed, so a late call then
        // does nothing.
        if (view != null)
            view.findViewById(R.id.progress).setVisibility(View.GONE);
    }
}
