/*
 * Thin wrappers over android.util.Log at warn, debug and info levels. String.valueOf turns a null
 * message into the text "null", so Log never receives null.
 */
package kr.mibemex.offerwall_sdk.util;

import android.util.Log;

public class Logger
{
    public static void log(String tag, String message)
    {
        Log.w(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, String.valueOf(message));
    }
}
