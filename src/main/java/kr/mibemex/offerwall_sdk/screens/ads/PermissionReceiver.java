/*
 * Routes the permission screen's broadcast to the fragment: a grant reloads the ads, and anything
 * else shows the permission layout.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The permission screen's answer: granted loads the ads, refused shows the permission layout.
 */
class PermissionReceiver extends BroadcastReceiver
{
    final AbsAdListFragment fragment;

    PermissionReceiver(AbsAdListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without the extra counts as refused.
        if (intent.getBooleanExtra("bundle_key_granted", false))
        {
            fragment.refreshAds();
        }
        else
        {
            fragment.permissionLayout.setVisibility(View.VISIBLE);
        }
    }
}
