/*
 * Base class for the Robolectric tests. Before each test it starts a StandInServer and resets
 * static fields that would otherwise carry over between tests in the same process. Its helpers
 * drive the app the way a user and Android would. launch goes through SplashActivity to
 * MainActivity and keeps the controller. idleUntil, settle and runBackground step the main looper
 * alongside real background threads, and the remaining helpers find tabs and rows or send touch
 * events.
 */
package com.garvivik.newsroom.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garvivik.newsroom.android.database.CustomSQLiteOpenHelper;
import com.garvivik.newsroom.android.newspages.NewsListFragment;
import com.garvivik.newsroom.android.presspages.PressListFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server and clears the app's process-wide state before each test, and runs
 * the app as a user does: the launcher first, then MainActivity from the Intent it started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class AppTestCase
{
	/**
	 * A new server for each test; subclasses add articles, set counts or take hosts down on it,
	 * and count the requests it received.
	 */
	protected StandInServer server;
	/** The MainActivity that launch() started, as Android holds it: it can be recreated. */
	protected ActivityController<MainActivity> mainController;

	@Before
	public void resetProcessState() throws Exception
	{
		server = StandInServer.start();
		// Nulling the helper's singleton and its cached database makes the next use open the
		// database afresh instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(CustomSQLiteOpenHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(CustomSQLiteOpenHelper.class, "myWritableDb", null);
		// Static flags keep their values across tests in one process, so each test starts with all
		// of them false.
		NewsListFragment.isLoading = false;
		NewsListFragment.isLastRowInDB = false;
		PressListFragment.isLoading = false;
		PressListFragment.isLastRowInDB = false;
		MainActivity.isFromSideMenu = false;
	}

	/** Older articles on the news site: guids from 1001, a minute apart on 1 January 2012, the first oldest. */
	protected void addOlderArticles(int count, String category, String title)
	{
		for (int i = 1; i <= count; i++)
		{
			// One tab-separated article line: for i = 61 the guid is 1061, the time is 01:01 and
			// the title ends in 61, so a higher i is a newer article.
			server.addArticle((1000 + i) + "\t2012-01-01 " + String.format("%02d:%02d", i / 60, i % 60) + "\t" + category
					+ "\t-\t0\t-\t" + title + " " + i + "\t<p>" + i + "</p>");
		}
	}

	protected Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background tasks post their results). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		// Waits at most 15 seconds of wall time; the sleep lets real background threads make
		// progress between looper runs.
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets pending background work and the main looper settle. */
	public static void settle() throws Exception
	{
		// About half a second in 20 ms steps, with a last idle for anything posted during the
		// final sleep.
		for (int i = 0; i < 25; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher on the stand-in's feed, then MainActivity as Android starts it. */
	protected MainActivity launch() throws Exception
	{
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waiting until the splash is finishing lets its work run through to starting the next
		// activity.
		idleUntil(() -> splash.isFinishing());
		// Building MainActivity from the very Intent the splash started keeps the extras and flags
		// Android would pass.
		Intent next = shadowOf(app()).getNextStartedActivity();
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		settle();
		return mainController.get();
	}

	/**
	 * Runs the background work that ShadowPausedAsyncTask.overrideExecutor held back, until none is
	 * left; each time before the main thread takes the results, the list must still hold the rows
	 * that it was last told of.
	 */
	public static void runBackground(PausedExecutorService background, android.widget.ListView list)
	{
		for (int i = 0; i < 100; i++)
		{
			// runAll returns how many tasks it ran; a task may queue more, hence the loop.
			int ran = background.runAll();
			// ListView.getCount reflects the last change the list was told of, so a mismatch means
			// the adapter's data changed before the main thread announced it.
			assertEquals("rows changed off the main thread", list.getCount(), list.getAdapter().getCount());
			shadowOf(Looper.getMainLooper()).idle();
			// Ends only when a round ran nothing and nothing is queued; after 100 rounds the work
			// is taken as never ending.
			if (ran == 0 && !background.hasQueuedTasks())
			{
				return;
			}
		}
		throw new AssertionError("background work never ended");
	}

	/** The view of the fragment shown in a tab's main_fragment_container. */
	public static android.support.v4.app.Fragment tabFragment(MainActivity main, String tag)
	{
		// Each tab is an activity held by the LocalActivityManager under its tab tag, such as
		// Dashboard or News, and the fragment is looked up in that activity's own fragment
		// manager.
		android.support.v4.app.FragmentActivity tab = (android.support.v4.app.FragmentActivity) main.getLocalActivityManager().getActivity(tag);
		return tab.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
	}

	/** A pull on the pull-to-refresh list, down from its top and released past the header. */
	public static void pullDown(View pullToRefresh)
	{
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 10, a move to y 400 within 50 ms, and release there: a 390 pixel pull at the
		// same x.
		pullToRefresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		pullToRefresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 400, 0));
		pullToRefresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The title shown in a list row. */
	public static String rowTitle(android.widget.ListView list, int position, int titleId)
	{
		// getChildAt counts only laid-out rows, so the position is shifted by the first visible
		// one: position 5 with row 3 first visible is child 2.
		return ((android.widget.TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(titleId)).getText().toString();
	}
}
