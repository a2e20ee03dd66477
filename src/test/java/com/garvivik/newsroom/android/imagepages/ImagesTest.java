/*
 * Checks the picture gallery. The Images tab lists all 15 stored pictures, and a tap opens
 * ImageDetailActivity at that index. Paging updates the position and title, and the download
 * button writes the picture in view to external storage. The saved file reads back without being
 * held open. Opened from an article, the pager shows only that article's pictures.
 */
package com.garvivik.newsroom.android.imagepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.database.ImageTableManager;
import com.garvivik.newsroom.android.models.ImageModel;
import com.garvivik.newsroom.android.startpages.StartTabTest;
import com.garvivik.newsroom.android.utils.ImageFileHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

public class ImagesTest extends AppTestCase
{
	/**
	 * True when the page lying exactly at the pager's scroll offset, the one in view, shows a
	 * picture; neighbouring pages the pager keeps don't count.
	 */
	private static boolean pagePicture(ImageDetailActivity activity)
	{
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			ImageView page = (ImageView) pager.getChildAt(i).findViewById(R.id.imageView);
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && StartTabTest.hasPicture(page))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void imagesTabShowsEveryPictureAndOpensThePager() throws Exception
	{
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		settle();
		final GridView grid = (GridView) tabFragment(main, "Images").getView().findViewById(R.id.gridView);
		assertEquals(15, grid.getAdapter().getCount());
		idleUntil(() -> StartTabTest.hasPicture((ImageView) grid.getChildAt(0)));

		// Position and id 3 both select the fourth picture.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The index goes in EXTRA_IMAGE; with no ARTICLE_ID the whole gallery is paged.
		assertEquals(3, intent.getIntExtra(ImageDetailActivity.EXTRA_IMAGE, -1));
		assertFalse(intent.hasExtra(ImageDetailActivity.ARTICLE_ID));

		final ImageDetailActivity pager = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		ArrayList<ImageModel> gallery = new ImageTableManager(app()).getAllRowsImageGallery();
		// Positions are shown one-based, so index 3 reads 4 of 15 and index 4 reads 5 of 15;
		// titles come from the gallery rows at the same index.
		assertEquals("4 of 15", ((TextView) pager.findViewById(R.id.tv_image_position)).getText());
		assertEquals(gallery.get(3).imageTitle, ((TextView) pager.findViewById(R.id.tv_image_title)).getText());
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(4);
		settle();
		assertEquals("5 of 15", ((TextView) pager.findViewById(R.id.tv_image_position)).getText());
		assertEquals(gallery.get(4).imageTitle, ((TextView) pager.findViewById(R.id.tv_image_title)).getText());

		// The download needs the picture in view to be loaded first.
		idleUntil(() -> pagePicture(pager));
		pager.findViewById(R.id.iv_image_download).performClick();
		// The file name is the last segment of the large URL plus .jpg: a URL ending in
		// /1-1-large.png is saved as 1-1-large.png.jpg.
		String name = gallery.get(4).urlLarge.substring(gallery.get(4).urlLarge.lastIndexOf('/') + 1) + ".jpg";
		// Saved under the app's files path on external storage; a non-empty file shows the picture
		// was written.
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.garvivik.newsroom.android/files/" + name);
		assertTrue(saved.length() > 0);
		// the saved picture reads back, and the read lets its file go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNotNull(new ImageFileHandler().readImageFromSDcardFile(app(), name));
		// Each entry in /proc/self/fd links to a file the process holds open, and none may be the
		// saved file once the read is done.
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			assertFalse(fd.getCanonicalPath().equals(saved.getCanonicalPath()));
		}

		pager.findViewById(R.id.iv_image_close).performClick();
		// The close button finishes the activity.
		assertTrue(pager.isFinishing());
	}

	@Test
	public void pagerOpenedFromArticleShowsThatArticlesPictures() throws Exception
	{
		launch();
		Intent intent = new Intent(app(), ImageDetailActivity.class).putExtra(ImageDetailActivity.ARTICLE_ID, 104)
				.putExtra(ImageDetailActivity.EXTRA_IMAGE, 1);
		ImageDetailActivity pager = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// Index 1 among the article's 3 pictures shows as 2 of 3, and the title is the article
		// title with the one-based picture number.
		assertEquals("2 of 3", ((TextView) pager.findViewById(R.id.tv_image_position)).getText());
		assertEquals("Cleaner engine platform (2)", ((TextView) pager.findViewById(R.id.tv_image_title)).getText());
	}
}
