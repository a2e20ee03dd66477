/*
 * Packs a WebView load failure into one message: ("Timeout", -8, "u") becomes "Timeout (-8): u".
 */
package com.garvivik.newsroom.android.utils;

/**
 * A page of a sign-in or share dialog failed to load.
 */
public class DialogError extends Throwable
{
	private static final long serialVersionUID = 1L;

	public DialogError(String description, int errorCode, String failingUrl)
	{
		super(description + " (" + errorCode + "): " + failingUrl);
	}
}
