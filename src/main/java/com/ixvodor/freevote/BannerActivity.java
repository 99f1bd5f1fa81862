/*
 * Shows the web page given in the "url" extra in a WebView and keeps the user on this screen until
 * a countdown reaches zero. The countdown starts at 30 seconds or at the "time" extra. A Timer
 * task ticks once a second and hops to the UI thread. There it lowers time and shows it in
 * textClose. At zero it shows textCloseF and cancels and nulls both timer fields. onStop drops the
 * timer and onStart rebuilds it from the remaining time, so the countdown pauses while the screen
 * is hidden. Back and the layoutClose tap finish with result 101 only at zero. Links on the page
 * go through mWebViewClient, which hands store, intent, phone and messaging links to other apps.
 */
package com.ixvodor.freevote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mrocommerce.checker.DeeplinkWebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class BannerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView textClose;
    private ConstraintLayout layoutClose ;
    private TextView textCloseF;

    private WebView m_webview;
    /**
     * Null means no countdown is running. onCreate and onStart create the task and timer only when
     * these are null, which keeps at most one timer alive at a time.
     */
    private TimerTask mTaskBanner = null;
    private Timer mTimerBanner = null;
    /**
     * Seconds left before the screen may be closed. Back and close test for exactly 0, and the
     * tick clamps any lower value to 0.
     */
    private int time = 30;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        textClose = findViewById(R.id.textClose);
        textCloseF= findViewById(R.id.textCloseF);

        layoutClose = findViewById(R.id.layoutClose);
        layoutClose.setOnClickListener(this);

        m_webview = findViewById(R.id.webView);

        WebSettings webviewsettings = m_webview.getSettings();
        webviewsettings.setJavaScriptEnabled(true);
        webviewsettings.setAllowFileAccess(true);
        webviewsettings.setAppCacheEnabled(true);
        webviewsettings.setAllowFileAccessFromFileURLs(true);
        webviewsettings.setAllowContentAccess(true);
        webviewsettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webviewsettings.setUseWideViewPort(true);
        webviewsettings.setLoadWithOverviewMode(true);

        webviewsettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webviewsettings.setSupportZoom(false);
        webviewsettings.setBuiltInZoomControls(false);
        webviewsettings.setDomStorageEnabled(true);

        webviewsettings.setSupportMultipleWindows(false);
        webviewsettings.setMediaPlaybackRequiresUserGesture(false);

        m_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        m_webview.setScrollbarFadingEnabled(true);

        m_webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        m_webview.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        m_webview.setWebViewClient(mWebViewClient);
        // Shows the page's alert() and confirm() as native dialogs. Both handlers return true, so
        // the page waits until its JsResult is confirmed or cancelled; every path below settles
        // it.
        m_webview.setWebChromeClient(new WebChromeClient() {
            /**
             * Confirm the js alert invoke
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult finalRes) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BannerActivity.this);
                builder.setTitle("");
                builder.setMessage(message);
                builder.setPositiveButton(getResources().getString(R.string.MB_OK),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finalRes.confirm();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.MB_NO),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finalRes.cancel();
                            }
                        });
                builder.setCancelable(true);
                // Dismissing the dialog with back or an outside tap counts as cancel, so the
                // page's confirm() gets false.
                builder.setOnCancelListener(dialog -> finalRes.cancel());

                // No dialog is shown on a finishing screen; the result is cancelled at once so the
                // page is not left waiting.
                if (!isFinishing())
                {
                    builder.show();
                }
                else
                {
                    finalRes.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult finalRes) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BannerActivity.this);
                builder.setTitle("");
                builder.setMessage(message);
                builder.setPositiveButton(getResources().getString(R.string.MB_OK),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finalRes.confirm();
                            }
                        });

                builder.setCancelable(true);
                builder.setOnCancelListener(dialog -> finalRes.cancel());

                if (!isFinishing())
                {
                    builder.show();
                }
                else
                {
                    finalRes.cancel();
                }
                return true;
            }
        });

        Intent intent = getIntent();
        // Without a url extra nothing is loaded, but the countdown still runs.
        if(intent.hasExtra("url")) {
            m_webview.loadUrl(intent.getStringExtra("url"));
        }

        if(intent.hasExtra("time")) {
            // If the extra exists but is not an int, getIntExtra falls back to 30. With 0 or less,
            // the first tick makes time -1, clamps it to 0 and stops the timer at once.
            time =  intent.getIntExtra("time",30);
        }

        textClose.setText(String.format("%d", time));

        // onStart builds an identical task, so the two bodies must be kept in step. onStart runs
        // right after onCreate, and these fields are already set by then, so its null checks
        // create nothing a second time.
        if(mTaskBanner == null) {
            mTaskBanner = new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs the task on its own thread; time and the views are only
                    // touched inside this runOnUiThread block.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // schedule(task, 0, 1000) fires the first tick at once. With time
                                // 30 the label shows 29 straight away and reaches 0 after 29 more
                                // seconds.
                                --time;
                                textClose.setText(String.format("%d", time));

                                if (time <= 0) {
                                    time = 0;
                                    textCloseF.setVisibility(View.VISIBLE);
                                    // Cancelling from inside the tick stops further runs. Nulling
                                    // both fields lets a later onStart build a fresh pair; with
                                    // time already 0, that pair's first tick clamps to 0 and stops
                                    // again.
                                    mTimerBanner.cancel();
                                    mTimerBanner = null;
                                    mTaskBanner.cancel();
                                    mTaskBanner = null;

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            };
        }

        if(mTimerBanner == null) {
            mTimerBanner = new Timer();
            mTimerBanner.schedule(mTaskBanner, 0, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pauses the countdown while the screen is not visible; time keeps its value for onStart
        // to resume from. A cancelled Timer or TimerTask cannot be scheduled again, so both are
        // dropped rather than kept.
        if(mTimerBanner!=null) {
            mTimerBanner.cancel();
            mTimerBanner=null;

        }

        if(mTaskBanner!=null) {
            mTaskBanner.cancel();
            mTaskBanner=null;

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Logs at error level on every start.
        Log.e("A","BBB onStart");


        // After onStop both fields are null, so a new task and timer are made here and resume from
        // the saved time. The immediate first tick costs one second on each restart: stopped at
        // 10, the label shows 9 on return.
        if(mTaskBanner == null) {
            mTaskBanner = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                --time;
                                textClose.setText(String.format("%d", time));

                                if (time <= 0) {
                                    time = 0;
                                    textCloseF.setVisibility(View.VISIBLE);
                                    mTimerBanner.cancel();
                                    mTimerBanner = null;
                                    mTaskBanner.cancel();
                                    mTaskBanner = null;

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            };
        }

        if(mTimerBanner == null) {
            mTimerBanner = new Timer();
            mTimerBanner.schedule(mTaskBanner, 0, 1000);
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Back does nothing while time is above 0. At 0 the result is set to 101 before the
        // default back handling finishes the activity.
        if(time==0) {
            setResult(101);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping layoutClose closes the screen only once time is 0, with the same result 101 that
        // back returns.
        if(v.equals(layoutClose)) {
            if(time==0) {
                setResult(101);
                finish();
            }
        }
    }

    /**
     * Every URL not handled in shouldOverrideUrlLoading goes to DeeplinkWebViewClient. The empty
     * page callbacks below do not call super, so the base class's versions of them never run.
     */
    WebViewClient mWebViewClient = new DeeplinkWebViewClient(this)  {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }


        // Returning true tells the WebView the app handled the link and it must not load it.
        // Returning false lets the WebView load the URL itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // market: links are started as a view intent from the WebView's own activity context.
            if (uri.getScheme().equals("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    Activity host = (Activity) view.getContext();
                    host.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // No store app installed: fall back to the web store page
                    uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    return false;
                }
            }

            else if (url.startsWith("intent:")) {
                try {
                    // URI_INTENT_SCHEME parses the intent: form, including any package and extras
                    // encoded in the link.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // A page may start only what a browser may: no named component or selector.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // If the package named in the intent has a launcher entry, the intent is
                    // started. Otherwise the store details page for that package opens. Any
                    // exception is logged and falls through to the base client below.
                    if (BannerActivity.this.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        BannerActivity.this.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        BannerActivity.this.startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")){

                // Phone and messaging links are passed to the dialer or messaging app. true is
                // returned even when no app handles them, so the WebView never tries to load these
                // schemes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    BannerActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;

            }

            return super.shouldOverrideUrlLoading(view, url);

        }

    };
}
