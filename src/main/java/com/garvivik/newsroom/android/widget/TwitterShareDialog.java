/*
 * Shows a translucent dialog holding a WebView with a close icon at its top-right edge. In post
 * mode the WebView loads a Twitter share page for one article; otherwise it loads the Twitter
 * sign-in session page. onCreate builds the spinner, then the close icon, then the WebView. The
 * icon must come before the WebView because the WebView's padding uses the icon's width, and a
 * failed share page makes the icon visible. TwitterWebViewClient checks each finished page URL and
 * reports through DialogListener, dismissing the dialog on terminal pages. Login state is written
 * to the "news_room" shared preferences.
 */
package com.garvivik.newsroom.android.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.twitter.BitlyAndroid;
import com.garvivik.newsroom.android.utils.DialogError;

public class TwitterShareDialog extends Dialog {

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final String DISPLAY_STRING = "touch";
    static final String FB_ICON = "icon.png";
    static final int FB_BLUE = 0xFF6D84B4;
    /**
     * These URIs are matched as substrings of each finished page URL in onPageFinished. LOGIN_URI
     * is a prefix of COMPLETE_URI, so a completion URL also contains LOGIN_URI.
     */
    public static final String LOGIN_URI = "https://twitter.com/intent/tweet";
    public static final String COMPLETE_URI = "https://twitter.com/intent/tweet/complete";
    public static final String FINSIH_URI = "https://mobile.twitter.com/";
    public static final String SIGNIN_URI = "https://twitter.com/intent/session";

    public static final String SHARE_URI = "https://twitter.com/share?url=%s&text=%s&counturl=%s";
    private static String LOGIN = "YOUR_BITLY_LOGIN";
    private static String APIKEY = "YOUR_BITLY_API_KEY";

    private String mArticleUrl, mArticleTitle;
    private String PREFERENCES_KEY = "news_room";

    /**
     * Set when the sign-in page finishes loading in post mode. Only after that does a later
     * tweet-intent page record the login in preferences.
     */
    private boolean hasLogInSession = false;
    private boolean isPost = false;
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    private WebView mWebView;
    private FrameLayout mContent;
    private Context mContext;

    private DialogListener mListener;

    /**
     * isPost chooses between the share page and the sign-in page. url and title are only read in
     * post mode.
     */
    public TwitterShareDialog(Context context, boolean isPost, String url, String title,
            DialogListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mListener = listener;
        mArticleUrl = url;
        mArticleTitle = title;
        this.isPost = isPost;
        getWindow().setBackgroundDrawable(
                context.getResources().getDrawable(R.drawable.popup_window_bg_white));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner must exist before any page loads, because onPageStarted shows it and
        // onPageFinished dismisses it.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // Android requires window features to be requested before content is added, so this comes
        // ahead of addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        createCrossImage();
        int crossWidth = mCrossImage.getDrawable().getIntrinsicWidth();
        // Pads the WebView by half the icon's width on every side. For example, a 48 px wide icon
        // gives 24 px of padding, so the icon sits half over the page's corner.
        setUpWebView(crossWidth / 2);
        FrameLayout.LayoutParams fillLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        // Added after the WebView container, so the FrameLayout draws the icon on top, against the
        // right edge.
        mContent.addView(mCrossImage, fillLayout);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void createCrossImage() {
        mCrossImage = new ImageView(getContext());
        mCrossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the HAS_FB_LOADED flag before reporting the cancel and closing the
                // dialog.
                mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                        .putBoolean("HAS_FB_LOADED", false).commit();
                mListener.onCancel();
                TwitterShareDialog.this.dismiss();
            }
        });
        Drawable crossDrawable = getContext().getResources().getDrawable(R.drawable.close);
        mCrossImage.setImageDrawable(crossDrawable);
        // Stays hidden until the first page finishes loading, which shows it, or the share page
        // can't be made.
        mCrossImage.setVisibility(View.INVISIBLE);
    }

    private void setUpWebView(int margin) {
        RelativeLayout webViewContainer = new RelativeLayout(getContext());

        mWebView = new WebView(getContext());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        if (isPost) {

            // Assigns a static field, so the chosen service applies to every BitlyAndroid user and
            // not only to this instance.
            BitlyAndroid.service = BitlyAndroid.BitlyService.BITLY;
            BitlyAndroid bitly = new BitlyAndroid(LOGIN, APIKEY);

            // If shortening or formatting throws, no page is loaded: the listener is told, and
            // the close icon shows so the dialog can be left.
            try {
                // SHARE_URI takes three values in order, each URL-encoded: the shortened url, the
                // title, and the original url as the count URL.
                mWebView.loadUrl(String.format(SHARE_URI, Uri.encode(bitly.getShortUrl(mArticleUrl)),
                        Uri.encode(mArticleTitle), Uri.encode(mArticleUrl)));
                mWebView.setLayoutParams(FILL);
                // Kept hidden until onPageFinished makes it visible, so the loading page is not
                // shown.
                mWebView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                mListener.onError(new DialogError(e.toString(), 0, mArticleUrl));
                mCrossImage.setVisibility(View.VISIBLE);
            }

        } else {
            // Sign-in mode loads the session page directly. No shortening is done in this mode, so
            // nothing here can throw.
            mWebView.loadUrl(SIGNIN_URI);
            mWebView.setLayoutParams(FILL);
            mWebView.setVisibility(View.INVISIBLE);
        }
        // The padding is applied to the container rather than to the WebView itself.
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    public interface DialogListener {
        public abstract void onComplete(Bundle values);

        public abstract void onError(DialogError e);

        public abstract void onCancel();

        public abstract void onLogin();
    }

    /**
     * Drives the dialog from page events. Errors end the dialog, each page start shows the
     * spinner, and each finished page is checked against the known URIs.
     */
    private class TwitterWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d("Twitter-WebView", "Webview loading URL: onReceivedError");
            // A load error reports to the listener, clears the stored Twitter login flag, and
            // dismisses the dialog.
            mListener.onError(new DialogError(description, errorCode, failingUrl));
            mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                    .putBoolean(ApplicationEx.KEY_TWITTER_LOGIN, false).commit();
            TwitterShareDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("Twitter-WebView", "Webview loading URL: onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, including redirects, so the spinner may show several
            // times during one flow.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            Log.d("Twitter-WebView", "Webview loading URL: onPageFinished:" + url);
            mSpinner.dismiss();
            // Clears any content background once the first page is ready, then reveals the page
            // and the close icon.
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);

            // Example in post mode: the session page finishes and sets the flag. A later URL
            // containing LOGIN_URI followed by "?text=" then saves the login and calls onLogin.
            // These two checks do not return, so the branches below still run.
            if (url.contains(SIGNIN_URI) && isPost) {
                hasLogInSession = true;
            }
            if (url.contains(LOGIN_URI + "?text=") && hasLogInSession) {
                mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                        .putBoolean(ApplicationEx.KEY_TWITTER_LOGIN, true).commit();
                mListener.onLogin();
            }
            // In sign-in mode, any URL containing LOGIN_URI counts as logged in and ends the
            // dialog, including COMPLETE_URI. In post mode, the completion page or the mobile home
            // page reports onComplete with null values.
            if (!isPost && url.contains(LOGIN_URI)) {
                mListener.onLogin();
                TwitterShareDialog.this.dismiss();

            } else if (url.contains(COMPLETE_URI)) {
                mListener.onComplete(null);
                TwitterShareDialog.this.dismiss();
            } else if (url.contains(FINSIH_URI)) {
                mListener.onComplete(null);
                TwitterShareDialog.this.dismiss();
            }
        }
    }
}
