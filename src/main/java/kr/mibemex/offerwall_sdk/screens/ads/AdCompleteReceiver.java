/*
 * Relays AdJoinService's completion broadcasts to the fragment's adapter, which then labels the ad
 * joined.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AdJoinService's report: a completion ("S", or "-104" for one already made) marks the ad's row.
 */
class AdCompleteReceiver extends BroadcastReceiver
{
    final AbsAdListFragment fragment;

    AdCompleteReceiver(AbsAdListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String status = intent.getStringExtra("bundle_key_ad_complete_status");
        // Other statuses are ignored, and so is any report that arrives before the fragment has an
        // adapter.
        if (("S".equals(status) || "-104".equals(status)) && fragment.adapter != null)
        {
            fragment.adapter.markJoined(intent.getStringExtra("bundle_key_ad_index"));
        }
    }
}
