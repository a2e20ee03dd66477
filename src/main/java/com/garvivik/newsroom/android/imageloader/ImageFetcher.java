/*
 * Fetches pictures for the image worker in two steps. downloadBitmap makes sure the URL's bytes
 * sit in the "http" cache folder, streaming them only when no file exists yet. processBitmap then
 * decodes that file, sampled to the worker's size. The raw file is kept, so a later load of the
 * same URL needs no network even after the decoded bitmap has left the caches.
 */
package com.garvivik.newsroom.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageResizer that downloads the URL over HTTP(S) into the "http" disk cache folder and
 * decodes it from there.
 */
public class ImageFetcher extends ImageResizer
{
	private static final String HTTP_CACHE_DIR = "http";

	public ImageFetcher(Context context, int imageSize)
	{
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data)
	{
		// String.valueOf turns null data into the text "null".
		File file = downloadBitmap(mContext, String.valueOf(data));
		return file == null ? null : decodeSampledBitmapFromFile(file.toString(), mImageWidth, mImageHeight);
	}

	/**
	 * The cached file of the URL, downloaded first when absent; null when the download fails. Two
	 * loads of one URL at once download it once: the second waits for the first's file.
	 */
	public static File downloadBitmap(Context context, String urlString)
	{
		DiskLruCache cache = DiskLruCache.openCache(context, HTTP_CACHE_DIR);
		File cacheFile = cache.createFilePath(urlString);
		// Interning gives every thread the same lock object for one path. The lock is held through
		// the whole download, but URLs with other paths are not blocked.
		synchronized (cacheFile.getPath().intern())
		{
			return cache.containsKey(urlString) ? cacheFile : download(urlString, cacheFile);
		}
	}

	private static File download(String urlString, File cacheFile)
	{
		// One fixed temporary name for each file is enough, because the lock above lets only one
		// thread download to it.
		File partFile = new File(cacheFile.getPath() + ".part");
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// HttpURLConnection throws an IOException here for an error status, which lands in the
			// catch and returns null.
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			// The file appears under its cache name only once it is complete, so containsKey never
			// sees a partial download.
			return partFile.renameTo(cacheFile) ? cacheFile : null;
		}
		catch (IOException e)
		{
			partFile.delete();
			return null;
		}
		finally
		{
			if (connection != null)
			{
				// Frees the connection on success and failure alike.
				connection.disconnect();
			}
		}
	}
}
