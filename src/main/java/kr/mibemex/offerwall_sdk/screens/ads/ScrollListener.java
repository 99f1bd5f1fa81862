/*
 * Drives paging for the ad list from scroll events, using the fragment's loading, endReached and
 * offset state.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.widget.AbsListView;

/**
 * Asks for the next page once the list's end shows, unless a page is loading or the last one came.
 */
class ScrollListener implements AbsListView.OnScrollListener
{
    final AbsAdListFragment fragment;

    ScrollListener(AbsAdListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // With the first visible row at 10, 5 rows visible and 15 in total, the end shows, so the
        // page at offset loads. The loading flag stops the many onScroll calls during one fetch
        // from asking again.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !fragment.loading && !fragment.endReached)
        {
            fragment.requestAds(fragment.offset);
        }
    }
}
