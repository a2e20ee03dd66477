package com.garvivik.newsroom.android.newspages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.models.Article;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Set;

public class NewsTabTest extends AppTestCase
{
	@Test
	public void newsListPagesFromTableThenFromFeed() throws Exception
	{
		MainActivity main = launch();
		server.addArticle("90\t2012-01-03 09:00\tTrucks\t-\t1\t-\tOlder story three\t<p>3</p>");
		server.addArticle("91\t2012-01-02 09:00\tTrucks\t-\t1\t-\tOlder story two\t<p>2</p>");
		server.addArticle("92\t2012-01-01 09:00\tTrucks\t-\t1\t-\tOlder story one\t<p>1</p>");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView list = ((PullToRefreshListView) tabFragment(main, "News").getView().findViewById(R.id.news_listview)).getRefreshableView();
		// the stored twelve, then, once the table is exhausted, the feed after the stored count
		idleUntil(() -> list.getAdapter().getCount() == 1 + 15);
		assertEquals("Older story three", rowTitle(list, 13, R.id.news_list_title));
		assertEquals("Fleet management app released", rowTitle(list, 1, R.id.news_list_title));
		assertEquals("Older story one", rowTitle(list, 15, R.id.news_list_title));

		list.performItemClick(list.getChildAt(2), 2, 2);
		settle();
		assertEquals("New head of sales appointed", ((TextView) tabFragment(main, "News").getView().findViewById(R.id.tv_article_title)).getText());
	}

	@Test
	public void pullingDownReplacesListWithFeedsFirstPage() throws Exception
	{
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		PullToRefreshListView ptr = (PullToRefreshListView) tabFragment(main, "News").getView().findViewById(R.id.news_listview);
		final ListView list = ptr.getRefreshableView();
		idleUntil(() -> list.getAdapter().getCount() == 13);
		server.addArticle("112\t2013-03-12 09:00\tServices\t-\t1\t-\tFleet app gets offline maps\t<p>Changed.</p>");
		pullDown(ptr);
		idleUntil(() -> rowTitle(list, 1, R.id.news_list_title).equals("Fleet app gets offline maps"));
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void afterARefreshPagingGoesOnFromTheTable() throws Exception
	{
		addOlderArticles(120, "Trucks", "Old story");
		// a finger-used phone: in touch mode the list scrolls back up to its pull-to-refresh header
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		PullToRefreshListView ptr = (PullToRefreshListView) tabFragment(main, "News").getView().findViewById(R.id.news_listview);
		final ListView list = ptr.getRefreshableView();
		// the stored hundred, then the feed's other 32 once the table is exhausted
		idleUntil(() -> scrollTo(list, list.getAdapter().getCount() - 1) == 1 + 132 && !NewsListFragment.isLoading);
		scrollTo(list, 0);
		pullDown(ptr);
		idleUntil(() -> list.getAdapter().getCount() == 1 + 100);
		// the 32 after the feed's first page come back from the table
		idleUntil(() -> scrollTo(list, list.getAdapter().getCount() - 1) == 1 + 132);
		assertEquals("Old story 1", ((Article) list.getAdapter().getItem(132)).title);
	}

	@Test
	public void aPageFromTheTableIsAddedOnceAndOnTheMainThread() throws Exception
	{
		addOlderArticles(60, "Trucks", "Old story");
		MainActivity main = launch();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		final ListView list = ((PullToRefreshListView) tabFragment(main, "News").getView().findViewById(R.id.news_listview)).getRefreshableView();
		idleUntil(() -> list.getAdapter().getCount() == 1 + 50);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// the reader reaches the end, and reaches it again before the next page has been read
		scrollTo(list, 50);
		scrollTo(list, 0);
		scrollTo(list, 50);
		runBackground(background, list);
		assertEquals(1 + 72, list.getAdapter().getCount());
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 1; i < list.getAdapter().getCount(); i++)
		{
			ids.add(((Article) list.getAdapter().getItem(i)).id);
		}
		assertEquals(72, ids.size());
	}

	/** Scrolls the list to the row, as a reader does, and gives the rows it then holds. */
	private static int scrollTo(ListView list, int position)
	{
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getAdapter().getCount();
	}
}
