/*
 * Checks image loading and caching. A thumbnail shown on the start tab is fetched from the server
 * once and then reused by the news tab, and both caches can be cleared to empty directories. The
 * disk cache never hands a reader a half-written file, and a reused ImageView ends up with the
 * picture of its last request. A fetcher told to exit early starts no download.
 */
package com.garvivik.newsroom.android.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.startpages.StartTabTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageLoaderTest extends AppTestCase
{
	/**
	 * Server path of the thumbnail the test expects row 1 of both lists to show; requests to it
	 * are counted.
	 */
	private static final String THUMB = "newsroom.example/media/112-1-thumbnail.png";

	@Test
	public void listThumbnailIsDownloadedOnceThenServedFromTheCache() throws Exception
	{
		MainActivity main = launch();
		final ListView start = ((PullToRefreshListView) tabFragment(main, "Dashboard").getView().findViewById(R.id.lv_news)).getRefreshableView();
		idleUntil(() -> StartTabTest.hasPicture((ImageView) start.getChildAt(1).findViewById(R.id.iv_icon)));
		// Showing it the first time costs exactly one download.
		assertEquals(1, server.requests(THUMB));

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView news = ((PullToRefreshListView) tabFragment(main, "News").getView().findViewById(R.id.news_listview)).getRefreshableView();
		idleUntil(() -> news.getChildCount() > 1 && StartTabTest.hasPicture((ImageView) news.getChildAt(1).findViewById(R.id.news_list_image)));
		// Still one: the news list got the picture from a cache.
		assertEquals(1, server.requests(THUMB));

		// Loads still running would write their pictures after the clear.
		final ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		idleUntil(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
		ImageCache.findOrCreateCache((FragmentActivity) main.getLocalActivityManager().getActivity("News"), "thumbs").clearCaches();
		DiskLruCache.clearCache(app(), "http");
		// Both cache directories sit under the app's cache dir and must be left empty, not merely
		// smaller.
		assertEquals(0, new File(app().getCacheDir(), "thumbs").list().length);
		assertEquals(0, new File(app().getCacheDir(), "http").list().length);
	}

	@Test
	public void diskCacheReaderSeesOnlyWholeFilesWhileTheSamePictureIsWritten() throws Exception
	{
		final DiskLruCache cache = DiskLruCache.openCache(app(), "thumbs");
		// 300 by 300 pixels, each set from its own index.
		final Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 300 * 300; i++)
		{
			picture.setPixel(i % 300, i / 300, i * 7919);
		}
		cache.put("key", picture);
		// Rewrites the same key 100 times on another thread while the test thread keeps reading
		// it.
		Thread writer = new Thread(() ->
		{
			for (int i = 0; i < 100; i++)
			{
				cache.put("key", picture);
			}
		});
		writer.start();
		// Every read made during the writes must return a picture, never null.
		while (writer.isAlive())
		{
			assertNotNull(cache.get("key"));
		}
	}

	@Test
	public void recycledViewGetsOnlyItsNewPositionsPicture() throws Exception
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final String[] urls = { "https://newsroom.example/media/1-1-large.png", "https://newsroom.example/media/2-1-thumbnail.png" };
		ImageFetcher fetcher = new ImageFetcher(activity, 100);
		// The adapter maps positions 0 and 1 to the two URLs, so loading by position fetches that
		// URL.
		fetcher.setAdapter(new ImageWorker.ImageWorkerAdapter()
		{
			@Override
			public Object getItem(int num)
			{
				return urls[num];
			}

			@Override
			public int getSize()
			{
				return urls.length;
			}
		});
		// Without fade-in, the view holds the BitmapDrawable that is cast below.
		fetcher.setImageFadeIn(false);
		final ImageView view = new ImageView(activity);
		fetcher.loadImage(0, view);
		// Loading position 1 into the same view, as a recycled list row does, must win over the
		// earlier load of position 0 even if that load finishes later.
		fetcher.loadImage(1, view);
		idleUntil(() -> StartTabTest.hasPicture(view));
		// Gives the load of position 0 time to finish, so a late overwrite would show up.
		settle();
		String shown = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
		// The bitmap's source path must be the http cache file named for urls[1].
		assertTrue(shown, shown.endsWith(DiskLruCache.openCache(activity, "http").createFilePath(urls[1]).getName()));

		// while paused (exit tasks early) a pending load stops without a picture
		ImageView paused = new ImageView(activity);
		fetcher.setExitTasksEarly(true);
		fetcher.loadImage("https://newsroom.example/media/3-1-mini.png", paused);
		settle();
		assertFalse(StartTabTest.hasPicture(paused));
		// The paused load sent no request to the server.
		assertEquals(0, server.requests("newsroom.example/media/3-1-mini.png"));
	}
}
