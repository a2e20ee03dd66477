package com.garvivik.newsroom.android.newspages;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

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
}
