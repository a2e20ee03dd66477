/*
 * FbDialog installs one of these per dialog, giving it the dialog to dismiss, the URL it first
 * loads and the listener. Only URLs beginning with REDIRECT_URI are intercepted; parseUrl turns
 * their query and fragment into a Bundle, and its error or error_type value picks the callback.
 */
package com.garvivik.newsroom.android.widget;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvivik.newsroom.android.utils.DialogError;
import com.garvivik.newsroom.android.utils.FacebookError;

/**
 * WebViewClient of the Facebook dialogs. The page Facebook redirects to when the dialog ends
 * (REDIRECT_URI) becomes onComplete with the values it carries, onCancel when the user declined,
 * or onFacebookError for any other error; a page that fails to load becomes onError. Each of these
 * closes the dialog. A dialog page that opens without asking to sign in calls onRestore.
 */
public class CustomFBLoginWebViewClient extends WebViewClient
{
	public static final String REDIRECT_URI = "fbconnect://success";

	private Dialog mDialog;
	private String mDialogUrl;
	private DialogListener mListener;

	public CustomFBLoginWebViewClient(Dialog dialog, String dialogUrl, DialogListener listener)
	{
		mDialog = dialog;
		mDialogUrl = dialogUrl;
		mListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (!url.startsWith(REDIRECT_URI))
		{
			// Any other page loads in the WebView as usual.
			return false;
		}
		Bundle values = parseUrl(url);
		String error = values.getString("error");
		if (error == null)
		{
			error = values.getString("error_type");
		}
		if (error == null)
		{
			mListener.onComplete(values);
		}
		else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException"))
		{
			// These two values count as the user declining rather than as failures.
			mListener.onCancel();
		}
		else
		{
			mListener.onFacebookError(new FacebookError(error));
		}
		mDialog.dismiss();
		// Returning true keeps the WebView from trying to load the fbconnect address itself.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		mListener.onError(new DialogError(description, errorCode, failingUrl));
		mDialog.dismiss();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// Exact string match: pages reached by redirect, such as a sign-in form, have other URLs
		// and do not call onRestore.
		if (url.equals(mDialogUrl))
		{
			mListener.onRestore();
		}
	}

	/** The query and fragment parameters of the redirect. */
	private static Bundle parseUrl(String url)
	{
		Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
		Bundle values = new Bundle();
		for (String name : uri.getQueryParameterNames())
		{
			values.putString(name, uri.getQueryParameter(name));
		}
		return values;
	}

	public interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();

		public void onRestore();
	}
}
