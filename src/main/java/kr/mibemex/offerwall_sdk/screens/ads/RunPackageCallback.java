/*
 * Handles a dialog click for an ad whose app is installed. The join service starts watching the
 * package before the app is launched.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.DialogInterface;
import android.content.Intent;

import kr.mibemex.offerwall_sdk.model.AdItem;

/**
 * Confirmed: the join service watches the ad's app, which is then launched.
 */
class RunPackageCallback implements DialogInterface.OnClickListener
{
    final AbsAdListFragment fragment;
    final AdItem item;

    RunPackageCallback(AbsAdListFragment fragment, AdItem item)
    {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any button that reaches this listener counts, since which is not checked.
        fragment.startJoinService(item.getPackageName());
        Intent launch = fragment.getLaunchIntent(item.getPackageName());
        // Without a launch intent, only the service is started.
        if (launch != null)
        {
            fragment.startActivity(launch);
        }
    }
}
