/*
 * Wraps Html.fromHtml in legacy mode, which separates block elements with blank lines.
 */
package kr.mibemex.offerwall_sdk.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtil
{
    public static Spanned fromHtml(String html)
    {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
