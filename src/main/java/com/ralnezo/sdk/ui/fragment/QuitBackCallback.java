/*
 * Back-press handler that asks before quitting. It shows a dialog with the view model's quit
 * message; the cancel button only closes it, and the quit button also calls fragment.quit().
 */
package com.ralnezo.sdk.ui.fragment;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.ralnezo.sdk.R;

public class QuitBackCallback extends OnBackPressedCallback {
    public final GadPerformFragment fragment;

    /**
     * The enabled flag is passed straight to OnBackPressedCallback.
     */
    public QuitBackCallback(GadPerformFragment fragment, boolean enabled) {
        super(enabled);

        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
        builder.setMessage(fragment.viewModel.getQuitMessage(fragment.requireContext()));
        builder.setPositiveButton(R.string.button_cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.button_quit, (dialog, which) -> {
            dialog.dismiss();
            fragment.quit();
        });
        builder.show();
    }
}
