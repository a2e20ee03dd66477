package com.garvivik.newsroom.android.models;

/**
 * class for generating the category entity
 *
 */
public class Category {
	/**
	 * Only field; a category carries nothing but its name.
	 */
	public String categoryName;
}
