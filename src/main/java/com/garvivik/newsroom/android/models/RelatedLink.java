package com.garvivik.newsroom.android.models;

/**
 * used to create the text and url for any related link
 *
 */
public class RelatedLink {
	/**
	 * Both fields stay null until filled; nothing here checks the href.
	 */
	public String text;
	public String href;
}
