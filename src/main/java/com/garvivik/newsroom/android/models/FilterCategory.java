package com.garvivik.newsroom.android.models;

/**
 * used for creating filter categories
 *
 */
public class FilterCategory {

	/**
	 * Plain int fields, all 0 until set; nothing here validates them.
	 */
	public int id;
	public int parent;
	public int postCount;
	public String name;
}
