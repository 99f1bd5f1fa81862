/*
 * Keeps http(s) in the WebView and opens other schemes with ACTION_VIEW, ignoring
 * ActivityNotFoundException.
 */
package com.mrocommerce.checker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the outside library's WebViewClient, which no registry serves: web pages stay in
 * the WebView, and any other link is handed to the app that views it.
 */
public class DeeplinkWebViewClient extends WebViewClient {
    private final Activity activity;

    public DeeplinkWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // nothing on the device opens this link
        }
        return true;
    }
}
