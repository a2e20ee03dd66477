/*
 * Checks an article opened on the News tab: its title, date, HTML body and font size, and the like
 * and comment counts the server reports for its link. It also checks the picture strip and how the
 * strip lets go of pages, the related links opening WebViewActivity, and a tap on the strip
 * opening the pictures. Two more tests check that a tap on an article without pictures opens
 * nothing, and that the share button and font size follow whether an article is open.
 */
package com.garvivik.newsroom.android.newspages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.WebViewActivity;
import com.garvivik.newsroom.android.imagepages.ImageDetailActivity;
import com.garvivik.newsroom.android.startpages.StartTabTest;

import org.junit.Test;

import standin.StandInServer;

public class ArticleViewTest extends AppTestCase
{
	@Test
	public void articleShowsItsContentImagesLinksAndCounts() throws Exception
	{
		// The counts 3 and 5 set for article 104's link are what the like and comment views must
		// show below.
		server.setCounts(StandInServer.link(104), 3, 5);
		MainActivity main = launch();
		main.openNewsDetail(104);
		settle();
		View v = tabFragment(main, "News").getView();
		assertEquals("Cleaner engine platform", ((TextView) v.findViewById(R.id.tv_article_title)).getText());
		// The date is shown as a two-digit day, the month name in capitals, then the year.
		assertEquals("04 MARCH 2013", ((TextView) v.findViewById(R.id.date_view)).getText());
		WebView content = (WebView) v.findViewById(R.id.content_webview);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("A cleaner engine platform"));
		// 16 is the WebView's font size before any change in settings.
		assertEquals(16, content.getSettings().getDefaultFontSize());
		// The counts arrive from background work, hence the wait.
		idleUntil(() -> "3".equals(((TextView) v.findViewById(R.id.tv_fb_likes_num)).getText().toString())
				&& "5".equals(((TextView) v.findViewById(R.id.tv_fb_comments_num)).getText().toString()));

		final ViewPager pager = (ViewPager) v.findViewById(R.id.article_viewpager_layout);
		assertEquals(3, pager.getAdapter().getCount());
		idleUntil(() -> StartTabTest.hasPicture((ImageView) pager.getChildAt(0).findViewById(R.id.article_viewpager_image)));
		// swiped to the last picture and back: the pages out of reach are let go
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		settle();
		// Only page 0 and its neighbour stay attached; page 2, two away, has been removed.
		assertEquals(2, pager.getChildCount());

		LinearLayout related = (LinearLayout) v.findViewById(R.id.related_link_layout);
		// The related-link layout holds two children, and child 1 is the link titled Test drive.
		assertEquals(2, related.getChildCount());
		assertEquals("Test drive", ((TextView) related.getChildAt(1)).getText());
		related.getChildAt(1).performClick();
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://newsroom.example/en-group/test/", web.getStringExtra(WebViewActivity.NEW_WEBURL));

		// A tap on the strip opens the pictures at the page in view, here the first.
		tap(pager);
		Intent images = shadowOf(app()).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(104, images.getIntExtra(ImageDetailActivity.ARTICLE_ID, -1));
		assertEquals(0, images.getIntExtra(ImageDetailActivity.EXTRA_IMAGE, -1));
	}

	private static void tap(View view)
	{
		// Down and up at the same point 50 ms apart, so views treat it as a tap rather than a
		// drag.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void tapOnThePictureStripOfAnArticleWithoutPicturesOpensNothing() throws Exception
	{
		MainActivity main = launch();
		main.openNewsDetail(106);
		settle();
		tap(tabFragment(main, "News").getView().findViewById(R.id.article_viewpager_layout));
		// No activity was started.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void shareButtonShowsWhileArticleIsOpenAndFontSizeAppliesAtOnce() throws Exception
	{
		MainActivity main = launch();
		View share = main.findViewById(R.id.actionbar_share_layout);
		// Hidden while no article is open.
		assertEquals(View.GONE, share.getVisibility());
		main.openNewsDetail(101);
		settle();
		assertEquals(View.VISIBLE, share.getVisibility());
		// Opening an article stores its link for sharing.
		assertEquals(StandInServer.link(101), ((com.garvivik.newsroom.android.ApplicationEx) app()).readLinkSharedPreferences());

		main.findViewById(R.id.ib_actionbar_settings).performClick();
		PopupWindow settings = shadowOf(app()).getLatestPopupWindow();
		SeekBar fontSize = (SeekBar) settings.getContentView().findViewById(R.id.sb_fontsize);
		fontSize.setProgress(9);
		shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
		WebView content = (WebView) tabFragment(main, "News").getView().findViewById(R.id.content_webview);
		// Progress 9 gives font size 20, applied to the open article's WebView straight away.
		assertEquals(20, content.getSettings().getDefaultFontSize());

		FragmentActivity news = (FragmentActivity) main.getLocalActivityManager().getActivity("News");
		// Back on the News tab's activity leaves the article for the list and hides the share
		// button again.
		news.onBackPressed();
		settle();
		assertEquals(View.GONE, share.getVisibility());
		assertTrue(tabFragment(main, "News") instanceof NewsListFragment);
	}
}
