/*
 * Collects the settings for a banner image cache: a context, a name, and by default JPEG at
 * quality 80 using a tenth of the app's memory.
 */
package kr.mibemex.offerwall_sdk.ui.banner;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Where and how banner images are cached.
 */
public class ImageCache
{
    public static class Builder
    {
        public final Context context;
        public final String name;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 80;
        /**
         * The share of the app's memory the cache may use.
         */
        public float scale = 0.1f;

        public Builder(Context context, String name)
        {
            this.context = context;
            this.name = name;
        }

        /**
         * Returns nothing, so it cannot be chained; scale can also be set through the public
         * field.
         */
        public void setScale(float scale)
        {
            this.scale = scale;
        }
    }
}
