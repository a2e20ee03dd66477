package com.garvivik.newsroom.android.videopages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.database.CustomSQLiteOpenHelper;
import com.garvivik.newsroom.android.database.VideoTableManager;
import com.garvivik.newsroom.android.models.VideoItem;
import com.garvivik.newsroom.android.startpages.StartTabTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class VideosTest extends AppTestCase
{
	@Test
	public void videosTabShowsFeedStoresChangesAndPlays() throws Exception
	{
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		final GridView grid = (GridView) tabFragment(main, "Videos").getView().findViewById(R.id.gridView);
		idleUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
		idleUntil(() -> StartTabTest.hasPicture((ImageView) grid.getChildAt(0)));
		assertEquals(1, server.requests("img.youtube.com/vi/vid003/hqdefault.jpg"));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent play = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.youtube.com/watch?v=vid003", play.getDataString());

		server.addVideo("vid002\t2013-02-10 10:00\t2013-03-01 10:00\tInside the new engine plant");
		final VideoGridFragmentActivity second = Robolectric.buildActivity(VideoGridFragmentActivity.class).setup().get();
		idleUntil(() -> {
			ArrayList<VideoItem> rows = new VideoTableManager(app()).getAllRows();
			return rows.size() == 3 && rows.get(1).title.equals("Inside the new engine plant");
		});
		settle();
		assertEquals(3, ((GridView) second.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void aBatchWithAnUndatedVideoLeavesNoTransactionOpen() throws Exception
	{
		launch();
		VideoItem dated = new VideoItem();
		dated.id = "vid100";
		dated.published = new Date();
		dated.updated = new Date();
		VideoItem undated = new VideoItem();
		undated.id = "vid101";
		try
		{
			new VideoTableManager(app()).addRowBatch(Arrays.asList(dated, undated));
			fail();
		}
		catch (NullPointerException expected)
		{
		}
		assertFalse(CustomSQLiteOpenHelper.getInstance(app()).getMyWritableDatabase().inTransaction());
		assertEquals(0, new VideoTableManager(app()).getAllRows().size());
	}
}
