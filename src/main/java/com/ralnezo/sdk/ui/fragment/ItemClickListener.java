/*
 * Callback for a tap on a list item, given its view and position.
 */
package com.ralnezo.sdk.ui.fragment;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
