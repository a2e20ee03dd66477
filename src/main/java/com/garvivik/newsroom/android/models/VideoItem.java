package com.garvivik.newsroom.android.models;

import java.util.Date;

/**
 * 
 * class for generating every video entry
 *
 */
public class VideoItem {
	/**
	 * id is a string here, unlike the int ids of the other models.
	 */
	public String id;
	public String title;
	public String url;
	public Date updated;
	public Date published;
	public String thumbnail_small;
	public String thumbnail_big;
}
