/*
 * Opens the offerwall by placing a new AdListFragment into the activity's content view.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The offerwall's start: hosts AdListFragment. The host app gives its user first through
 * Settings.setUser; the intent's extras (such as "bundle_key_message") are the fragment's arguments.
 */
public class AdListActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack two.
        if (savedInstanceState == null)
        {
            AdListFragment fragment = new AdListFragment();
            // With no extras this passes null, and the fragment gets no arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
