/*
 * Holds a banner's size and derives its visibility from a cache and four flags; update recomputes
 * it after every change.
 */
package kr.mibemex.offerwall_sdk.ui.banner;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

/**
 * A banner of the given size. It shows only while it is neither stopped, paused, restricted nor
 * released.
 */
public class AdBannerView extends FrameLayout
{
    private ImageCache.Builder cache;
    /**
     * restricted starts true, so the banner stays hidden after init until setRestricted(false) is
     * called.
     */
    private boolean stopped, paused, restricted = true, released;

    public AdBannerView(Context context, int width, int height)
    {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
    }

    public void init(FragmentManager fragmentManager, ImageCache.Builder cache)
    {
        this.cache = cache;
        update();
    }

    public void stop()
    {
        stopped = true;
        update();
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
        update();
    }

    public void setRestricted(boolean restricted)
    {
        this.restricted = restricted;
        // Only this call clears stopped, so a stopped banner comes back only through
        // setRestricted.
        stopped = false;
        update();
    }

    public void release()
    {
        released = true;
        // released is never reset, so a released banner stays hidden even if init runs again.
        cache = null;
        update();
    }

    private void update()
    {
        setVisibility(cache == null || stopped || paused || restricted || released ? GONE : VISIBLE);
    }
}
