package com.garvivik.newsroom.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TabHost;

import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.database.FilterCategoryTableManager;
import com.garvivik.newsroom.android.startpages.StartTabFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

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

	@Test
	public void offlineLauncherGoesStraightOn() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, server.requests("newsroom.example"));
		assertEquals(0, new ArticleTableManager(app()).getRowCount());
	}
}
