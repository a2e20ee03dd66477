/*
 * The constructor stores the URL and listener. onCreate builds a frame holding a WebView, which
 * loads that URL through a CustomFBLoginWebViewClient, and a close image over its top-right
 * corner. The client dismisses the dialog on any outcome, and the close image calls onCancel and
 * dismisses it too. Subclasses pass their own URL through the protected constructor.
 */
package com.garvivik.newsroom.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.widget.CustomFBLoginWebViewClient.DialogListener;

/**
 * Full-screen dialog that shows Facebook's sign-in page in a WebView, with a close image that
 * cancels. The outcome reaches the listener through CustomFBLoginWebViewClient.
 */
public class FbDialog extends Dialog
{
	/**
	 * Package-private so that FbCommentDialog can build its URL with it.
	 */
	static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String LOGIN_URL = "https://m.facebook.com/dialog/oauth?client_id=" + APP_ID
			+ "&redirect_uri=" + CustomFBLoginWebViewClient.REDIRECT_URI + "&display=touch&type=user_agent";

	private String mUrl;
	private DialogListener mListener;

	public FbDialog(Context context, DialogListener listener)
	{
		this(context, LOGIN_URL, listener);
	}

	protected FbDialog(Context context, String url, DialogListener listener)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mUrl = url;
		mListener = listener;
		getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg_white));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before addContentView below, since window features are fixed once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout content = new FrameLayout(getContext());
		WebView mWebView = new WebView(getContext());
		// The client gets this dialog to dismiss, and mUrl so it can tell the first page apart for
		// onRestore.
		mWebView.setWebViewClient(new CustomFBLoginWebViewClient(this, mUrl, mListener));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		content.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView cross = new ImageView(getContext());
		cross.setImageDrawable(getContext().getResources().getDrawable(R.drawable.close));
		// Closing by hand reports onCancel, the same as declining on the page.
		cross.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onCancel();
				FbDialog.this.dismiss();
			}
		});
		// Added after the WebView, so the FrameLayout draws it on top, pinned to the right.
		content.addView(cross, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
		addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
