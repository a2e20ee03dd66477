package com.garvivik.newsroom.android.models;

import java.util.ArrayList;

/**
 * 
 * holds the list of video entries and the total number of videos
 *
 */
public class VideoModel {
	/**
	 * Static fields: one list and count shared by the whole process, not per instance.
	 */
	public static int totalVideos = 0;
	public static ArrayList<VideoItem> videoList;
}
