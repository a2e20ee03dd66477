package com.garvivik.newsroom.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.database.FilterCategoryTableManager;
import com.garvivik.newsroom.android.startpages.StartTabFragmentActivity;

import org.junit.Test;

public class LauncherTest extends AppTestCase
{
	@Test
	public void launcherStoresFeedAndOpensStartTab() throws Exception
	{
		MainActivity main = launch();

		ArticleTableManager tm = new ArticleTableManager(app());
		assertEquals(12, tm.getRowCount());
		assertEquals("Cleaner engine platform", tm.getArticleById(104).title);
		assertEquals(3, tm.getArticleById(104).imageList.size());
		assertEquals(12, ((ApplicationEx) app()).getUpdateNum());
		assertEquals(8, new FilterCategoryTableManager(app()).getAllRows().size());

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		assertEquals(0, tabHost.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getActivity("Dashboard") instanceof StartTabFragmentActivity);
	}
}
