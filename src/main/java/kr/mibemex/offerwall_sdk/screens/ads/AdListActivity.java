package kr.mibemex.offerwall_sdk.screens.ads;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The offerwall's start: hosts AdListFragment. The host app gives its user first through
 * Settings.setUser.
 */
public class AdListActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AdListFragment()).commit();
        }
    }
}
