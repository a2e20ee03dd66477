/*
 * Adds nothing to Gallery; the constructor that takes attributes lets layouts inflate it by this
 * name.
 */
package com.garvivik.newsroom.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Start tab's horizontal strip of top-story covers; a Gallery.
 */
public class CoverFlow extends Gallery
{
	public CoverFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
