/*
 * Decides at start whether to refresh the local data. Offline, it opens MainActivity at once.
 * Online, an AsyncTask parses both feeds off the UI thread and stores them, and only then, back on
 * the UI thread, records the update count and opens MainActivity. Either way the launcher finishes
 * itself, so Back from MainActivity never returns to it.
 */
package com.garvivik.newsroom.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.database.FilterCategoryTableManager;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.FilterCategory;
import com.garvivik.newsroom.android.xml.XmlSaxParser;

import java.util.ArrayList;

/**
 * The launcher. When connected it stores the article feed's first page (the count of new and
 * changed articles is the settings popup's update number) and the category feed, then starts
 * MainActivity; offline it goes straight on.
 */
public class SplashActivity extends Activity
{
	/**
	 * The first page of up to 100 articles.
	 */
	private static final String ARTICLE_FEED_URL = "https://newsroom.example/en-group/?feed=mobile_app&posts_per_page=100&offset=0";
	private static final String CATEGORY_FEED_URL = "https://newsroom.example/en-group/?feed=mobile_app_categories";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		if (((ApplicationEx) getApplication()).isInternetConnected())
		{
			new TaskUpdate().execute();
		}
		else
		{
			startMain();
		}
	}

	private void startMain()
	{
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class TaskUpdate extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params)
		{
			int num = 0;
			ArrayList<Article> articleList = new XmlSaxParser(ARTICLE_FEED_URL, SplashActivity.this).getArticleList();
			// A failed or empty article feed leaves the table untouched and the count at 0.
			if (articleList != null && articleList.size() > 0)
			{
				ArticleTableManager tm_article = new ArticleTableManager(SplashActivity.this);
				// The number of rows added or changed, which becomes the update number.
				num = tm_article.updateOrAddToDB(articleList);
				tm_article.close();
			}
			ArrayList<FilterCategory> categoryList = new XmlSaxParser(CATEGORY_FEED_URL, SplashActivity.this).getFilterCategoryList();
			// Unlike the article list, only null is skipped here; an empty category list still
			// goes to addRowBatch.
			if (categoryList != null)
			{
				FilterCategoryTableManager tm_category = new FilterCategoryTableManager(SplashActivity.this);
				tm_category.addRowBatch(categoryList);
				tm_category.close();
			}
			return num;
		}

		/**
		 * Runs on the UI thread after the feeds are stored, so MainActivity starts only once the
		 * database and the update count are ready.
		 */
		@Override
		protected void onPostExecute(Integer num)
		{
			((ApplicationEx) getApplication()).setUpdateNum(num);
			startMain();
		}
	}
}
