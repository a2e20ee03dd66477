/*
 * A two-level store for decoded bitmaps: an in-memory LruCache bounded in bytes sits in front of a
 * DiskLruCache folder. Instances are shared across the process through findOrCreateCache, so every
 * screen asking for the same name gets the same memory cache. The image worker reads memory on the
 * UI thread and disk in the background, and adds each decoded bitmap to both.
 */
package com.garvivik.newsroom.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache of decoded bitmaps backed by a disk cache folder of the same unique name.
 */
public class ImageCache
{
	/**
	 * Keyed by the disk folder's full path; it is read and written only inside the static
	 * synchronized findOrCreateCache.
	 */
	private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final DiskLruCache mDiskCache;

	public static class ImageCacheParams
	{
		public String uniqueName;
		/**
		 * 5,242,880 bytes, measured by sizeOf below.
		 */
		public int memCacheSize = 1024 * 1024 * 5;

		public ImageCacheParams(String uniqueName)
		{
			this.uniqueName = uniqueName;
		}
	}

	public ImageCache(Context context, ImageCacheParams cacheParams)
	{
		mDiskCache = DiskLruCache.openCache(context, cacheParams.uniqueName);
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// For example, a 200 x 100 ARGB_8888 bitmap has 800 row bytes, so it counts 80,000
				// bytes against the limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static ImageCache findOrCreateCache(FragmentActivity activity, String uniqueName)
	{
		return findOrCreateCache(activity, new ImageCacheParams(uniqueName));
	}

	/** Gives back the cache already made under that name, or makes it. */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams cacheParams)
	{
		String key = DiskLruCache.getDiskCacheDir(activity, cacheParams.uniqueName).getPath();
		ImageCache cache = sCaches.get(key);
		if (cache == null)
		{
			// Only the first call for a name decides memCacheSize; params given later under that
			// name are ignored.
			cache = new ImageCache(activity, cacheParams);
			sCaches.put(key, cache);
		}
		return cache;
	}

	public void addBitmapToCache(String key, Bitmap bitmap)
	{
		if (key == null || bitmap == null)
		{
			return;
		}
		// An entry already in memory is kept rather than replaced.
		if (mMemoryCache.get(key) == null)
		{
			mMemoryCache.put(key, bitmap);
		}
		if (!mDiskCache.containsKey(key))
		{
			// This encodes a PNG on the calling thread, so it belongs off the UI thread, as in the
			// worker's doInBackground.
			mDiskCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key)
	{
		return mMemoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key)
	{
		return mDiskCache.get(key);
	}

	public void clearCaches()
	{
		mDiskCache.clearCache();
		mMemoryCache.evictAll();
	}
}
