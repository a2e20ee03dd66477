package com.garvivik.newsroom.android.models;

/**
 * class for generating the external link entity
 *
 */
public class ExternalLink {
	/**
	 * Plain holder with no checks; name and link stay null until set.
	 */
	public String name;
	public String link;
	public int id;
}
