/*
 * Turns the notice dialog's show and dismiss into setAdsPaused(true) and setAdsPaused(false) on
 * the fragment.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import kr.mibemex.offerwall_sdk.util.DialogFactory;

/**
 * Banners are paused while the SDK's notice shows.
 */
class CheckCallback implements DialogFactory.Callback
{
    final AbsAdListFragment fragment;

    CheckCallback(AbsAdListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onShow()
    {
        // Nested dialogs are not counted, so the first dismiss resumes the banners.
        fragment.setAdsPaused(true);
    }

    @Override
    public void onDismiss()
    {
        fragment.setAdsPaused(false);
    }
}
