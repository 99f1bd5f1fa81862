/*
 * Hosts a single SDK fragment, picked from the intent's screen extra and placed into the
 * activity's content view.
 */
package com.ralnezo.sdk.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralnezo.sdk.ui.fragment.GadPerformFragment;
import com.ralnezo.sdk.ui.fragment.InquiryFragment;
import com.ralnezo.sdk.ui.fragment.MissionListFragment;
import com.ralnezo.sdk.ui.fragment.RewardListFragment;

/**
 * Shows the one SDK screen that the "screen" extra names: inquiry, missions, rewards or perform
 * (the current advertisement). Call Gad.init first.
 */
public class GadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // String.valueOf turns a missing extra into the text "null", so equals never meets a
            // null, and any unknown or absent value opens the perform screen.
            String screen = String.valueOf(getIntent().getStringExtra("screen"));
            Fragment fragment = screen.equals("inquiry") ? new InquiryFragment()
                    : screen.equals("missions") ? new MissionListFragment()
                    : screen.equals("rewards") ? new RewardListFragment()
                    : new GadPerformFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
