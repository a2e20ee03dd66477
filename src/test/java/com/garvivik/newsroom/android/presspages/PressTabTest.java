package com.garvivik.newsroom.android.presspages;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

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
}
