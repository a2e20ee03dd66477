/*
 * Shows a web page inside the app, loading the address passed in the starting intent's NEW_WEBURL
 * extra and optionally showing the NEW_TITLE extra in the action bar. A nested WebViewClient keeps
 * every link inside this WebView, shows a loading overlay while a page loads, and hides it when
 * the page finishes. On page start, each resource load and page finish it calls
 * checkCanGoForwardBackward, which swaps the backward and forward button icons to match the
 * WebView history. The buttons in onClick move through that history or close the activity.
 */
package com.garvivik.newsroom.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewActivity extends Activity implements View.OnClickListener
{
    /**
     * Intent extra key for the address to load; onCreate reads it through getExtras(), so the
     * starting intent must carry extras.
     */
    public static final String NEW_WEBURL = "NEW_WEBURL";

    public static final String NEW_TITLE = "title";

    private WebView mWebView;

    private ImageButton mBackBtn;

    private ImageButton mForwardBtn;

    private ImageButton mBackwardBtn;

    /**
     * Active and disabled icon pairs are loaded once in onCreate and swapped onto the buttons by
     * checkCanGoForwardBackward.
     */
    private Drawable mForwardActived;

    private Drawable mForwardDisabled;

    private Drawable mBackwardActived;

    private Drawable mBackwardDisabled;

    private TextView webview_actionbar_title;

    private RelativeLayout rl_webview_loading;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        mWebView = (WebView) findViewById(R.id.custom_webview);
        mWebView.setWebViewClient(new CustomScaninaWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page loads before the icons and the overlay are looked up, but the client's
        // callbacks arrive on the UI thread only after onCreate returns, so those fields are set
        // by then.
        mWebView.loadUrl(getIntent().getExtras().getString(NEW_WEBURL));
        mBackBtn = (ImageButton) findViewById(R.id.webview_actionbar_back);
        mBackBtn.setOnClickListener(this);

        mForwardBtn = (ImageButton) findViewById(R.id.webview_actionbar_forward);
        mForwardBtn.setOnClickListener(this);

        mBackwardBtn = (ImageButton) findViewById(R.id.webview_actionbar_backward);
        mBackwardBtn.setOnClickListener(this);

        mForwardActived = getResources().getDrawable(R.drawable.webview_right_active);
        mForwardDisabled = getResources().getDrawable(R.drawable.webview_right_not_active);
        mBackwardActived = getResources().getDrawable(R.drawable.webview_left_active);
        mBackwardDisabled = getResources().getDrawable(R.drawable.webview_left_not_active);

        webview_actionbar_title = (TextView) findViewById(R.id.webview_actionbar_title);

        String ss = getIntent().getStringExtra(NEW_TITLE);

        // The title extra is optional; without it the layout's own title text stays.
        if (ss != null)
        {
            webview_actionbar_title.setText(ss);
        }
        rl_webview_loading = (RelativeLayout) findViewById(R.id.rl_webview_loading);

    }

    @Override
    public void onClick(View v)
    {
        // The back button closes the activity, while the backward and forward buttons step through
        // the WebView history.
        switch (v.getId())
        {
        case R.id.webview_actionbar_back:
            finish();
            break;
        case R.id.webview_actionbar_backward:
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            // Icons are refreshed even when no step was possible, so they match the history again.
            checkCanGoForwardBackward();

            break;
        case R.id.webview_actionbar_forward:
            if (mWebView.canGoForward())
            {
                mWebView.goForward();
            }
            checkCanGoForwardBackward();
            break;
        default:
            break;

        }
    }

    /**
     * Shows the active icon for each direction the WebView can currently move and the disabled
     * icon otherwise.
     */
    public void checkCanGoForwardBackward()
    {
        if (mWebView.canGoBack())
        {
            mBackwardBtn.setImageDrawable(mBackwardActived);
        }
        else
        {
            mBackwardBtn.setImageDrawable(mBackwardDisabled);
        }
        if (mWebView.canGoForward())
        {
            mForwardBtn.setImageDrawable(mForwardActived);
        }
        else
        {
            mForwardBtn.setImageDrawable(mForwardDisabled);
        }
        Log.d("sdf", "mBackwardBtn:" + mWebView.canGoBack());
        Log.d("sdf", "mForwardBtn:" + mWebView.canGoForward());
    }

    public class CustomScaninaWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads the link in this same WebView and returns true, so navigation stays in the app
            // and joins this view's history.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Cancelling stops the load of any page with a certificate error instead of
            // continuing.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            // Each resource load refreshes the icons, because history can change before the page
            // finishes.
            checkCanGoForwardBackward();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            checkCanGoForwardBackward();
            // The loading overlay is shown here and hidden again in onPageFinished.
            rl_webview_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            checkCanGoForwardBackward();
            rl_webview_loading.setVisibility(View.GONE);
        }

    }

}
