/*
 * Holds one photo's title, description and remote and local URLs per size; remote URLs default to
 * empty strings, while local ones start null.
 */
package com.garvivik.newsroom.android.models;

/**
 * used for representing a photo entry
 *
 */
public class ImageModel {
		public String urlMini = "";
		public String LocalUrlThumbnail;
		public String urlThumbnail = "";
		public String urlMedium = "";
		public String urlLarge = "";
		public String localUrlLarge;
		public String localUrlMini;
		public String localUrlMedium;
		public String imageDescription;
		public String imageTitle;
			
}
