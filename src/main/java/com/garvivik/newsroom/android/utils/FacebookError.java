/*
 * Unchecked error holding the dialog's error value; the shown client passes it to onFacebookError
 * instead of throwing it.
 */
package com.garvivik.newsroom.android.utils;

/**
 * Facebook answered a dialog with an error.
 */
public class FacebookError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookError(String message)
	{
		super(message);
	}
}
