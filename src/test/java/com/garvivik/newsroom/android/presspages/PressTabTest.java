package com.garvivik.newsroom.android.presspages;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.models.Article;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PressTabTest extends AppTestCase
{
	@Test
	public void pressListShowsPressReleasesAndRefreshes() throws Exception
	{
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		PullToRefreshListView ptr = (PullToRefreshListView) tabFragment(main, "Press").getView().findViewById(R.id.news_listview);
		final ListView list = ptr.getRefreshableView();
		settle();
		assertEquals("New head of sales appointed", rowTitle(list, 1, R.id.news_list_title));
		assertEquals("Interim report January to March", rowTitle(list, 3, R.id.news_list_title));

		server.addArticle("113\t2013-03-13 09:00\tPress releases\t-\t0\t-\tAnnual general meeting\t<p>AGM.</p>");
		pullDown(ptr);
		idleUntil(() -> rowTitle(list, 1, R.id.news_list_title).equals("Annual general meeting"));

		list.performItemClick(list.getChildAt(2), 2, 2);
		settle();
		assertEquals("New head of sales appointed", ((TextView) tabFragment(main, "Press").getView().findViewById(R.id.tv_article_title)).getText());
	}

	@Test
	public void pagingStopsWhenTheFeedsNextPageHoldsOnlyStoredArticles() throws Exception
	{
		MainActivity main = launch();
		// published after the launcher stored the feed: the page after the stored count is the oldest stored one
		server.addArticle("113\t2013-03-13 09:00\tTrucks\t-\t0\t-\tNew dealer opens\t<p>New.</p>");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		settle();
		int feedRequests = server.requests("newsroom.example/en-group/");
		settle();
		assertEquals(feedRequests, server.requests("newsroom.example/en-group/"));
	}

	@Test
	public void pressReleasesFetchedAtTheEndAreAddedOnTheMainThread() throws Exception
	{
		addOlderArticles(95, "Press releases", "Old release");
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		settle();
		final ListView list = ((PullToRefreshListView) tabFragment(main, "Press").getView().findViewById(R.id.news_listview)).getRefreshableView();
		assertEquals(1 + 3 + 88, list.getAdapter().getCount());
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		list.setSelection(list.getAdapter().getCount() - 1);
		runBackground(background, list);
		assertEquals(1 + 3 + 95, list.getAdapter().getCount());
		assertEquals("Old release 1", ((Article) list.getAdapter().getItem(1 + 3 + 94)).title);
	}
}
