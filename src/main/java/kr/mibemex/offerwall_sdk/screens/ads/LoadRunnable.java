/*
 * Has to run on a worker thread, since it blocks while loading the advertising id; it then posts
 * the first page request (offset 0) back to the main thread.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.app.Activity;

import kr.mibemex.offerwall_sdk.model.Settings;

/**
 * Loads the advertising id off the main thread, then asks for the first page on it.
 */
class LoadRunnable implements Runnable
{
    final AbsAdListFragment fragment;

    LoadRunnable(AbsAdListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        Activity activity = fragment.getActivity();
        if (activity == null)
        {
            return;
        }
        Settings.getInstance().loadDeviceId(activity);
        activity.runOnUiThread(() -> {
            // The fragment may have been detached while the id loaded, and in that case the
            // request is dropped.
            if (fragment.isAdded())
            {
                fragment.requestAds(0);
            }
        });
    }
}
