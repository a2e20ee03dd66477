/*
 * Reads the device's per-app memory class, in megabytes, from ActivityManager.
 */
package com.garvivik.newsroom.android.imageloader;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Helpers for the image loader.
 */
public class Utils
{
	/** The platform's per-app memory class, in megabytes. */
	public static int getMemoryClass(Context context)
	{
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
