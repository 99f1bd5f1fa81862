/*
 * Sets a view's background drawable; a null drawable removes the background.
 */
package kr.mibemex.offerwall_sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtil
{
    public static void setBackground(View view, Drawable drawable)
    {
        view.setBackground(drawable);
    }
}
