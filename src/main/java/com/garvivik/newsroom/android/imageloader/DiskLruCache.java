/*
 * Stores bitmaps as PNG files in a named folder under the app's cache folder and reads them back
 * by key. Nothing limits its size or evicts entries: files stay until clearCache deletes them all.
 * Writes go to a temporary file that is renamed into place.
 */
package com.garvivik.newsroom.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A folder of cached files under the app's cache folder, one file per key.
 */
public class DiskLruCache
{
	private final File mCacheDir;

	private DiskLruCache(File cacheDir)
	{
		mCacheDir = cacheDir;
	}

	public static DiskLruCache openCache(Context context, String uniqueName)
	{
		File dir = getDiskCacheDir(context, uniqueName);
		dir.mkdirs();
		return new DiskLruCache(dir);
	}

	public static File getDiskCacheDir(Context context, String uniqueName)
	{
		return new File(context.getCacheDir(), uniqueName);
	}

	/** The file that holds, or will hold, the key's data. */
	public File createFilePath(String key)
	{
		// For example, key "abc" has hash code 96354, which is 17862 in hex, and length 3, giving
		// cache_17862_3. Keys that share both hash and length map to the same file.
		return new File(mCacheDir, "cache_" + Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	public boolean containsKey(String key)
	{
		return createFilePath(key).exists();
	}

	/**
	 * Writes into a file of the calling thread's own beside the key's file, then renames it into
	 * place, so a reader sees a whole file or none.
	 */
	public void put(String key, Bitmap bitmap)
	{
		File file = createFilePath(key);
		// The thread id stops two threads that store the same key at once from writing into one
		// temporary file.
		File partFile = new File(mCacheDir, file.getName() + "." + Thread.currentThread().getId() + ".part");
		try
		{
			OutputStream out = new FileOutputStream(partFile);
			try
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			finally
			{
				out.close();
			}
			// When the rename fails, the temporary file is removed and any file already there
			// stays.
			if (!partFile.renameTo(file))
			{
				partFile.delete();
			}
		}
		catch (IOException e)
		{
			// A failed write leaves no temporary file behind.
			partFile.delete();
		}
	}

	public Bitmap get(String key)
	{
		File file = createFilePath(key);
		// Null for a missing file; BitmapFactory also gives null for a file it cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public void clearCache()
	{
		File[] files = mCacheDir.listFiles();
		// listFiles gives null when the folder is missing or unreadable.
		if (files != null)
		{
			for (File f : files)
			{
				// This also deletes temporary .part files, including one that another thread is
				// still writing.
				f.delete();
			}
		}
	}

	/** Empties the cache folder of that name. */
	public static void clearCache(Context context, String uniqueName)
	{
		new DiskLruCache(getDiskCacheDir(context, uniqueName)).clearCache();
	}
}
