/*
 * Builds the feed dialog URL by appending the encoded article link after "&link=" and lets
 * FbDialog show it with the same client.
 */
package com.garvivik.newsroom.android.widget;

import android.content.Context;
import android.net.Uri;

import com.garvivik.newsroom.android.widget.CustomFBLoginWebViewClient.DialogListener;

/**
 * Facebook's share dialog for an article's link, shown like FbDialog.
 */
public class FbCommentDialog extends FbDialog
{
	public static final String FEED_URL = "https://m.facebook.com/dialog/feed?app_id=" + APP_ID
			+ "&redirect_uri=" + CustomFBLoginWebViewClient.REDIRECT_URI + "&display=touch&link=";

	public FbCommentDialog(Context context, String articleUrl, DialogListener listener)
	{
		// Uri.encode keeps the article's own '&' and '=' from splitting the link parameter.
		super(context, FEED_URL + Uri.encode(articleUrl), listener);
	}
}
