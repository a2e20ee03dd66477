/*
 * Passes each message straight to android.util.Log at debug level, with no filtering.
 */
package com.garvivik.newsroom.android.utils;

import android.util.Log;

/**
 * Debug logging for the app's own classes.
 */
public class MyLog
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
