/*
 * The OK button has no listener, so pressing it only closes the alert; the context must be one
 * that can show a dialog.
 */
package com.garvivik.newsroom.android.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Helpers for the Facebook dialogs.
 */
public class FacebookUtil
{
	/** Shows an alert with that title and text and an OK button. */
	public static void showAlert(Context context, String title, String text)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton("OK", null).create().show();
	}
}
