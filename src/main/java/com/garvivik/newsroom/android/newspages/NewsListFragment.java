/*
 * Shows a paged list of articles read from the local table, and switches to the web feed once the
 * table runs out. Pull-to-refresh replaces the whole list with the feed's first page. mAllList is
 * shared by the list adapter, the thumbnail adapter and the three load tasks, and all of them
 * change it only on the UI thread. The static flags isLoading and isLastRowInDB, together with
 * PressListFragment's flags, decide whether reaching the end reads the table, fetches the web or
 * does nothing.
 */
package com.garvivik.newsroom.android.newspages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.adapters.NewsListViewAdapter;
import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.imageloader.Utils;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.ImageModel;
import com.garvivik.newsroom.android.presspages.PressListFragment;
import com.garvivik.newsroom.android.utils.MyLog;
import com.garvivik.newsroom.android.xml.XmlSaxParser;

import java.util.ArrayList;

public class NewsListFragment extends Fragment {

	private NewsListViewAdapter mNewsListAdapter;
	private int mImageThumbSize;
	private ImageResizer mImageWorker;
	private static final String TAG = "NewsListFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private ListView listview;
	private PullToRefreshListView lv_pullTORefresh;

	private ArrayList<Article> mAllList = new ArrayList<Article>();
	private ApplicationEx applicationEx = null;
	
	/**
	 * Static, so one flag serves every instance; each task sets it in onPreExecute and a finished
	 * load clears it.
	 */
	public static boolean isLoading = false;
	/**
	 * Set when a table read comes back empty; from then on, reaching the end fetches from the web
	 * until a refresh clears it.
	 */
	public static boolean isLastRowInDB = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		applicationEx = ((ApplicationEx) getActivity()
				.getApplication());

		// Starts the first table page before the view exists; its result joins mAllList on the UI
		// thread.
		new TaskLoadFromDB().execute();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				IMAGE_CACHE_DIR);

		// A tenth of the memory class in bytes: a class of 64 gives 64*1024*1024/10 = 6710886.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 10;
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageWorker = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageWorker.setAdapter(imageThumbWorkerUrlsAdapter);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(),
				cacheParams));
	}

	/**
	 * Reads mAllList on each call, so it follows the list even after a refresh reassigns the
	 * field. It hands back the first image's thumbnail URL, or an empty string for an article with
	 * no images.
	 */
	public ImageWorker.ImageWorkerAdapter imageThumbWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public Object getItem(int num) {

			final Article art = mAllList.get(num);
			String urlThumbnail;
			if (art.imageList.size() > 0) {
				ImageModel img = art.imageList.get(0);
				urlThumbnail = img.urlThumbnail;
			} else {
				urlThumbnail = "";
			}

			return urlThumbnail;
		}

		@Override
		public int getSize() {
			return mAllList.size();
		}
	};

	private void addArticleViewFragment(int articleId) {
		// Clearing this makes Back in the host activity take its default path and pop the article
		// off the back stack.
		MainActivity.isFromSideMenu = false;
		ArticleViewFragment mArticleViewFragment = new ArticleViewFragment();
		Bundle args = new Bundle();

		args.putInt("SELECTED_ARTICLE_ID", articleId);
		mArticleViewFragment.setArguments(args);
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.main_fragment_container,
				mArticleViewFragment);
		// Lets Back return to this list from the article.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	private void initPullToRefreshList(View v) {

		lv_pullTORefresh = (PullToRefreshListView) v
				.findViewById(R.id.news_listview);

		lv_pullTORefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Each pull starts a refresh without checking isLoading.
						new TaskPullToRefresh().execute();
					}

				});

		// onCreateView configures this ListView right after this call, so it must be set here
		// first.
		listview = lv_pullTORefresh.getRefreshableView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.news_list_fragment, container,
				false);

		initPullToRefreshList(v);
		listview.setScrollbarFadingEnabled(true);
		listview.setVerticalFadingEdgeEnabled(false);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				applicationEx.playSound(ApplicationEx.sound_click);
				// The pull-to-refresh header occupies position 0
				addArticleViewFragment(mNewsListAdapter.getItem(position - 1).id);

			}
		});

		// Binds the adapter to mAllList, which may already hold a page if the first table read has
		// finished.
		setListViewAdapter();
		View empty_view = v.findViewById(R.id.rl_empty_view);
		listview.setEmptyView(empty_view);

		return v;

	}

	private void setListViewAdapter() {

		mNewsListAdapter = new NewsListViewAdapter(getActivity(),
				R.layout.news_listview_item, mAllList, mImageWorker);
		listview.setAdapter(mNewsListAdapter);

		mNewsListAdapter
				.setOnReachEndListener(new NewsListViewAdapter.OnReachEndListener() {

					@Override
					public void onReachEnd() {

						// Nothing starts while this page or the press page is loading, which keeps
						// loads from overlapping.
						if (!isLoading && !PressListFragment.isLoading) {
							
							if (isLastRowInDB) {
								// With no connection, reaching the end of an exhausted table does
								// nothing.
								if (applicationEx.isInternetConnected()) {
									new TaskLoadMore().execute();

									MyLog.d(TAG, "LoadMore_web()");
								}
							} else {
								new TaskLoadFromDB().execute();
								MyLog.d(TAG, "LoadMore_database()");
							}
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Paused image work is stopped early; resuming lets it run again.
		mImageWorker.setExitTasksEarly(false);
		// Picks up rows that were appended while the fragment was paused.
		mNewsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();

		mImageWorker.setExitTasksEarly(true);
	}

	/**
	 * The offset is taken from the adapter count on the UI thread before the query, so each run
	 * reads the next page of stored rows; the page joins mAllList on the UI thread.
	 */
	private class TaskLoadFromDB extends AsyncTask<Void, Article, Integer> {

		int offset;
		private ArrayList<Article> articleList;

		@Override
		protected void onPreExecute() {

			isLoading = true;
			if (mNewsListAdapter == null) {
				offset = 0;
			} else {
				// With 20 articles shown, the read asks the table for rows from offset 20.
				offset = mNewsListAdapter.getCount();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			ArticleTableManager tm_article = new ArticleTableManager(
					getActivity());
			articleList = tm_article.getAllRows(offset);
			tm_article.close();

			int count = 0;

			if (articleList != null && articleList.size() > 0) {

				count = articleList.size();
			}

			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A count of 0, from a null or empty page, means the table has no more rows.
			if (result > 0) {

				mAllList.addAll(articleList);
				mNewsListAdapter.notifyDataSetChanged();

				isLoading = false;

			} else {

				// isLoading stays true here; the web load it hands over to clears it when it
				// finishes.
				new TaskLoadMore().execute();

				isLastRowInDB = true;
			}

		}

	}

	/**
	 * Fetches the feed page that follows the rows already stored and saves new or changed
	 * articles. Only new ones are appended to the list.
	 */
	private class TaskLoadMore extends AsyncTask<Void, Article, Boolean> {

		private ArrayList<Article> tempList = null;

		@Override
		protected void onPreExecute() {

			isLoading = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			ArticleTableManager tm_article = new ArticleTableManager(
					getActivity());

			// The feed's offset is the number of posts it skips; with 150 rows the request asks for
			// up to 100 posts from offset 150.
			long count = tm_article.getRowCount();

			XmlSaxParser saxParser = new XmlSaxParser(
					"https://newsroom.example/en-group/?feed=mobile_app&posts_per_page=100&offset=" + count,
					getActivity());

			ArrayList<Article> articleList = saxParser.getArticleList();

			if (articleList != null && articleList.size() > 0) {

				tempList = new ArrayList<Article>();

				int tag = 0;

				for (Article item : articleList) {

					// A new article adds a row and shows the item; a modified one replaces the
					// stored row but leaves the visible list as it is; any other leaves it alone.
					tag = tm_article.isExist(item.id, item.updDate.getTime());

					// Add it to DB
					if (tag == ArticleTableManager.TAG_NOT_EXIST) {
						tm_article.addRow(item);

						tempList.add(item);
					}

					// Update it.
					else if (tag == ArticleTableManager.TAG_EXIST_MODIFIED) {
						// Deleting and then re-adding replaces the stored row with the fetched
						// version.
						tm_article.deleteRow(item.id);
						tm_article.addRow(item);

					}
				}
			}
			tm_article.close();

			// The result is always true and onPostExecute does not read it.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

			// tempList stays null when the feed is empty; the list is unchanged, isLastRowInDB
			// stays set, and the next end-of-list fetches again.
			if (tempList != null) {

				mAllList.addAll(tempList);

				mNewsListAdapter.notifyDataSetChanged();
			}

			isLoading = false;
			
			// Reset the press page's end-of-database flag
			PressListFragment.isLastRowInDB = false;

		}

	}

	/**
	 * Fetches the feed from offset 0, stores it through updateOrAddToDB, then makes the fetched
	 * articles the whole list.
	 */
	private class TaskPullToRefresh extends AsyncTask<Void, Article, Boolean> {

		private ArrayList<Article> articleList;
		private int num;

		@Override
		protected void onPreExecute() {

			isLoading = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			ArticleTableManager tm_article = new ArticleTableManager(
					getActivity());

			XmlSaxParser saxParser = new XmlSaxParser(
					"https://newsroom.example/en-group/?feed=mobile_app&posts_per_page=100&offset=0",
					getActivity());

			articleList = saxParser.getArticleList();

			if (articleList != null && articleList.size() > 0) {

				num = tm_article.updateOrAddToDB(articleList);
			}
			tm_article.close();

			// num stays 0 when the feed gives nothing; the result is not used after this.
			return num > 0;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {

			if (articleList != null && articleList.size() > 0) {
				// Rows read from the table beyond the fetched page drop out of view. The next
				// end-of-list reads the table from the new adapter count, because isLastRowInDB is
				// cleared below.
				mAllList = articleList;
				// A fresh adapter is built because mAllList now refers to a different list object
				// from the one the old adapter was given.
				setListViewAdapter();
				isLastRowInDB = false;
			}

			isLoading = false;
			
			// Reset the press page's end-of-database flag
			PressListFragment.isLastRowInDB = false;

			// Runs even when the fetch gave nothing, which keeps the list shown, so the refresh
			// indicator stops.
			lv_pullTORefresh.onRefreshComplete();
		}

	}

}
