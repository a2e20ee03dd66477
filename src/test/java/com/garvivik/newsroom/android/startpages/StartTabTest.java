package com.garvivik.newsroom.android.startpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvivik.newsroom.android.AppTestCase;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.newspages.CoverFlowCommentNumAskTask;
import com.garvivik.newsroom.android.newspages.ArticleViewFragment;
import com.garvivik.newsroom.android.widget.CoverFlow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;

import standin.StandInServer;

public class StartTabTest extends AppTestCase
{
	/** The loaded picture of an image view, once its download has arrived. */
	public static boolean hasPicture(ImageView view)
	{
		Drawable d = view.getDrawable();
		if (d instanceof TransitionDrawable)
		{
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().getWidth() > 1 && !d.getClass().getSimpleName().equals("AsyncDrawable");
	}

	@Test
	public void startTabShowsTopStoriesAndNewestWithPicturesAndCounts() throws Exception
	{
		server.setCounts(StandInServer.link(104), 3, 5);
		MainActivity main = launch();
		View v = tabFragment(main, "Dashboard").getView();
		final ListView list = ((PullToRefreshListView) v.findViewById(R.id.lv_news)).getRefreshableView();
		// header row, ten articles, view-more footer
		assertEquals(12, list.getCount());
		final View firstRow = list.getChildAt(1);
		assertEquals("Fleet management app released", ((TextView) firstRow.findViewById(R.id.tv_title)).getText());
		assertEquals("12 MARCH 2013", ((TextView) firstRow.findViewById(R.id.tv_date)).getText());
		idleUntil(() -> hasPicture((ImageView) firstRow.findViewById(R.id.iv_icon)));

		final CoverFlow coverFlow = (CoverFlow) v.findViewById(R.id.coverflow);
		final View cover = coverFlow.getSelectedView();
		assertEquals("Electric bus trial starts", ((TextView) cover.findViewById(R.id.article_coverflow_title)).getText());
		idleUntil(() -> {
			for (int i = 0; i < coverFlow.getChildCount(); i++)
			{
				View c = coverFlow.getChildAt(i);
				if (((TextView) c.findViewById(R.id.article_coverflow_title)).getText().equals("Cleaner engine platform"))
				{
					return ((TextView) c.findViewById(R.id.article_coverflow_comment_num)).getText().equals("8");
				}
			}
			coverFlow.requestLayout();
			return false;
		});
	}

	@Test
	public void coverWhoseLinkTheCountsDoNotNameGetsNoCountsOfTheCoverBefore() throws Exception
	{
		server.setCounts(StandInServer.link(104), 3, 5);
		launch();
		ArticleTableManager tm = new ArticleTableManager(app());
		ArrayList<Article> covers = new ArrayList<Article>();
		covers.add(tm.getArticleById(104));
		covers.add(tm.getArticleById(105));
		// a link with a query of its own: the counts come back under its first part
		covers.get(1).link = "https://newsroom.example/en-group/?p=105&lang=en";
		new CoverFlowCommentNumAskTask(app(), covers).execute().get();
		assertEquals("8", covers.get(0).fbCommentNum);
		assertEquals("0", covers.get(1).fbCommentNum);
	}

	@Test
	public void tappingRowOrCoverOpensArticleInNewsTab() throws Exception
	{
		MainActivity main = launch();
		View v = tabFragment(main, "Dashboard").getView();
		ListView list = ((PullToRefreshListView) v.findViewById(R.id.lv_news)).getRefreshableView();
		list.performItemClick(list.getChildAt(3), 3, 3);
		settle();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(1, tabHost.getCurrentTab());
		FragmentActivity news = (FragmentActivity) main.getLocalActivityManager().getActivity("News");
		ArticleViewFragment article = (ArticleViewFragment) tabFragment(main, "News");
		assertEquals("Engine plant runs on renewable power", ((TextView) article.getView().findViewById(R.id.tv_article_title)).getText());

		tabHost.setCurrentTab(0);
		CoverFlow coverFlow = (CoverFlow) v.findViewById(R.id.coverflow);
		coverFlow.performItemClick(coverFlow.getSelectedView(), coverFlow.getSelectedItemPosition(), 0);
		settle();
		article = (ArticleViewFragment) tabFragment(main, "News");
		assertEquals("Electric bus trial starts", ((TextView) article.getView().findViewById(R.id.tv_article_title)).getText());
		assertEquals(1, news.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void viewMoreFooterOpensNewsList() throws Exception
	{
		MainActivity main = launch();
		ListView list = ((PullToRefreshListView) tabFragment(main, "Dashboard").getView().findViewById(R.id.lv_news)).getRefreshableView();
		list.getChildAt(list.getChildCount() - 1).performClick();
		settle();
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void pullingDownRefreshesWithNewArticles() throws Exception
	{
		MainActivity main = launch();
		server.addArticle("200\t2013-04-01 08:00\tTrucks\t-\t1\t-\tA brand new story\t<p>New.</p>");
		PullToRefreshListView ptr = (PullToRefreshListView) tabFragment(main, "Dashboard").getView().findViewById(R.id.lv_news);
		final ListView list = ptr.getRefreshableView();
		final TextView label = (TextView) ptr.findViewById(R.id.pull_to_refresh_text);
		assertEquals("Pull to refresh…", label.getText().toString());
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertEquals("Release to refresh…", label.getText().toString());
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals("Loading…", label.getText().toString());
		idleUntil(() -> "A brand new story".equals(((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString()));
		assertFalse(ptr.isRefreshing());
		assertEquals("Pull to refresh…", label.getText().toString());
	}
}
