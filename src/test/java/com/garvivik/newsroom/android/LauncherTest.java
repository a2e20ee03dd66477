/*
 * Checks the launch path end to end. With a network, the splash stores the feed's articles,
 * pictures and categories, and MainActivity opens on the first of its five tabs. Without a
 * network, the splash moves on at once and asks the server nothing. After the activity is
 * recreated, each tab still shows exactly one page.
 */
package com.garvivik.newsroom.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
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
		// The feed holds 12 articles, and getUpdateNum must report the same 12 after this first
		// launch.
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
		// A null active network is how the app sees being offline; setup then finishes the splash
		// without waiting for anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// No request reached the news host, so no fetch was even tried.
		assertEquals(0, server.requests("newsroom.example"));
		assertEquals(0, new ArticleTableManager(app()).getRowCount());
	}

	@Test
	public void eachTabHoldsOnePageAfterTheAppIsRecreated() throws Exception
	{
		TabHost tabHost = (TabHost) launch().findViewById(android.R.id.tabhost);
		// Visiting the tabs from last to first creates every tab's activity and ends back on the
		// first tab.
		for (int tab = 4; tab >= 0; tab--)
		{
			tabHost.setCurrentTab(tab);
			settle();
		}
		// turned, or brought back after Android let it go
		mainController.recreate();
		settle();
		MainActivity main = mainController.get();
		tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		for (int tab = 0; tab < 5; tab++)
		{
			tabHost.setCurrentTab(tab);
			settle();
			String tag = tabHost.getCurrentTabTag();
			// More than one child in a tab's container would mean a page stacked on another after
			// the recreate.
			assertEquals(tag, 1, ((ViewGroup) main.getLocalActivityManager().getActivity(tag).findViewById(R.id.main_fragment_container)).getChildCount());
		}
	}
}
