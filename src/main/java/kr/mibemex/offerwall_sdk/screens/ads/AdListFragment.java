/*
 * Defines which ads the list shows and what a tap does. Each tap hands the ad to a new AdJoiner
 * with this fragment as its listener, and each resume forwards to the latest joiner.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.Context;

import kr.mibemex.offerwall_sdk.model.AdItem;

/**
 * The offerwall: install (1), action (2) and click (3) ads; a tap joins through AdJoiner.
 */
public class AdListFragment extends AbsAdListFragment
{
    private AdJoiner joiner;

    @Override
    protected AdListAdapter createAdapter(Context context)
    {
        return new AdListAdapter(context);
    }

    /**
     * Only the kinds this SDK can join; an install ad needs its package.
     */
    @Override
    protected boolean isAdEligible(AdItem adItem)
    {
        // Type 1 with no package is dropped, type 2 or 3 passes with or without a package, and
        // type 0 or 4 never shows.
        return adItem.getType() >= 1 && adItem.getType() <= 3 && (adItem.getType() != 1 || !adItem.getPackageName().isEmpty());
    }

    @Override
    protected void handleAdClick(AdItem item)
    {
        joiner = new AdJoiner(getContext(), item);
        joiner.setListener(this);
        joiner.startJoin();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (joiner != null)
        {
            joiner.onAppResumed();
            joiner.dismissDialogs();
        }
    }
}
