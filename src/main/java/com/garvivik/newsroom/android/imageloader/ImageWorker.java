/*
 * loadImage runs on the UI thread. Empty data shows the loading image, and a memory-cache hit is
 * shown at once. Otherwise the view gets an AsyncDrawable holding the loading image, and a
 * BitmapWorkerTask starts on the thread pool. The task checks the disk cache, then calls
 * processBitmap and stores the result at both cache levels. Back on the UI thread, it sets the
 * bitmap only if the view's drawable still points to this task. View and task find each other only
 * through the AsyncDrawable, so a new load in a view makes every earlier task for it obsolete.
 */
package com.garvivik.newsroom.android.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the UI thread. The subclass turns a URL into a bitmap in
 * processBitmap; the adapter turns a position into that URL. A view shows the loading image until
 * its bitmap arrives, and a recycled view that now shows another position never gets the old one.
 */
public abstract class ImageWorker
{
	/**
	 * Fade-in length, in milliseconds.
	 */
	private static final int FADE_IN_TIME = 200;

	/**
	 * Optional; when none is set, every load goes through processBitmap.
	 */
	private ImageCache mImageCache;
	/**
	 * Null until setLoadingImage is called, which leaves the view empty while loading.
	 */
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because worker threads read it while the UI thread changes it.
	 */
	private volatile boolean mExitTasksEarly = false;

	protected Context mContext;
	protected ImageWorkerAdapter mImageWorkerAdapter;

	protected ImageWorker(Context context)
	{
		mContext = context;
	}

	/**
	 * Asks the adapter for the URL of that position and loads it into the view.
	 */
	public void loadImage(int num, ImageView imageView)
	{
		// The adapter must be set through setAdapter first, or this throws NullPointerException.
		loadImage(mImageWorkerAdapter.getItem(num), imageView);
	}

	public void loadImage(Object data, ImageView imageView)
	{
		if (data == null || "".equals(data))
		{
			// Cancelling stops a stale task from filling a view that now has nothing to show.
			cancelWork(imageView);
			imageView.setImageBitmap(mLoadingBitmap);
			return;
		}
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (bitmap != null)
		{
			// Cancelling first stops an older task for this view from replacing the cached bitmap
			// later.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
		}
		else if (cancelPotentialWork(data, imageView))
		{
			BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The AsyncDrawable is both the loading image and the view's link to its task. It must
			// be in place before execute, so the check in onPostExecute finds this task.
			imageView.setImageDrawable(new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task));
			// The thread pool runs several loads at once instead of one after another on
			// AsyncTask's default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	public void setAdapter(ImageWorkerAdapter adapter)
	{
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter()
	{
		return mImageWorkerAdapter;
	}

	public void setLoadingImage(int resId)
	{
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setImageCache(ImageCache cache)
	{
		mImageCache = cache;
	}

	public ImageCache getImageCache()
	{
		return mImageCache;
	}

	/** While true, pending loads stop without setting a bitmap. */
	public void setExitTasksEarly(boolean exitTasksEarly)
	{
		mExitTasksEarly = exitTasksEarly;
	}

	public void setImageFadeIn(boolean fadeIn)
	{
		mFadeInBitmap = fadeIn;
	}

	/** Turns the data (a URL) into a bitmap; runs off the UI thread. */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Cancels the pending load of this view, if any. A download under way still finishes into the
	 * disk cache for the next load; only its picture is not set.
	 */
	public static void cancelWork(ImageView imageView)
	{
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null)
		{
			// With false, a running task is not interrupted and finishes its work; only
			// onPostExecute drops the result.
			task.cancel(false);
		}
	}

	/**
	 * True when a new load must start: no load is pending for the view, or the pending one is for
	 * other data and has been cancelled.
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView)
	{
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null)
		{
			// task.data is set only once doInBackground starts, so a task still queued counts as
			// other data and gets replaced.
			if (data.equals(task.data))
			{
				return false;
			}
			task.cancel(false);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
	{
		if (imageView != null)
		{
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable)
			{
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap>
	{
		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView)
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			data = params[0];
			String key = String.valueOf(data);
			Bitmap bitmap = null;
			// Each step rechecks cancellation and mExitTasksEarly, so a task no longer wanted
			// skips the slow work.
			if (mImageCache != null && !isCancelled() && !mExitTasksEarly)
			{
				bitmap = mImageCache.getBitmapFromDiskCache(key);
			}
			if (bitmap == null && !isCancelled() && !mExitTasksEarly)
			{
				bitmap = processBitmap(data);
			}
			// Caches even a cancelled task's bitmap, so the next request for this key is a cache
			// hit.
			if (bitmap != null && mImageCache != null)
			{
				mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (isCancelled() || mExitTasksEarly)
			{
				return;
			}
			ImageView imageView = imageViewReference.get();
			// The identity test drops the result when the view has been recycled and now belongs
			// to a newer task.
			if (bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this)
			{
				setImageBitmap(imageView, bitmap);
			}
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap)
	{
		if (mFadeInBitmap)
		{
			// Fades from transparent to the picture over FADE_IN_TIME.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		}
		else
		{
			imageView.setImageBitmap(bitmap);
		}
	}

	/** The loading image, holding a reference to the task that will replace it. */
	private static class AsyncDrawable extends BitmapDrawable
	{
		/**
		 * Weak so that the view's drawable does not keep a finished task alive; the task likewise
		 * holds the view weakly.
		 */
		private final WeakReference<BitmapWorkerTask> taskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task)
		{
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}

		public BitmapWorkerTask getBitmapWorkerTask()
		{
			return taskReference.get();
		}
	}

	/** Gives the worker the data (URL) of each position. */
	public static abstract class ImageWorkerAdapter
	{
		/**
		 * Gives the data for a position; loadImage(int, ImageView) passes it on unchanged.
		 */
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
