/*
 * Shows press articles in a pull-to-refresh list, paging them first from the local article table
 * and then, once the table runs out, from the web feed. onCreate reads the first page into
 * mAllList, and the adapter and the image URL adapter both read that list. When the adapter
 * reports the list end, TaskLoadFromDB appends the next table page, or TaskLoadMoreFromBackend
 * stores a feed page and then chains a table read. Pulling down refetches the feed from offset 0
 * and rebuilds the list and adapter. Tapping a row opens an ArticleViewFragment on the back stack.
 */
package com.garvivik.newsroom.android.presspages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.garvivik.newsroom.android.newspages.ArticleViewFragment;
import com.garvivik.newsroom.android.newspages.NewsListFragment;
import com.garvivik.newsroom.android.utils.MyLog;
import com.garvivik.newsroom.android.xml.XmlSaxParser;

import java.util.ArrayList;

public class PressListFragment extends Fragment
{

	private static final String TAG = "PressListFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private int mImageThumbSize;
	private ImageResizer mImageWorker;

	private NewsListViewAdapter mPressListAdapter;

	/**
	 * These flags are static, so they are shared by every instance. Each task sets isLoading in
	 * onPreExecute, and onReachEnd also checks NewsListFragment's flag, so only one page load runs
	 * at a time.
	 */
	public static boolean isLoading = false;
	/**
	 * Once this is true, reaching the list end goes to the web feed instead of the table.
	 */
	public static boolean isLastRowInDB = false;

	private PullToRefreshListView lv_pullTORefresh;
	private ListView listview;
	
	private ApplicationEx applicationEx;
	
	// Variable to load the news from DB.
	private ArrayList<Article> mAllList = new ArrayList<Article>();
	/**
	 * Holds the number of table rows already read and is passed as the offset for the next page.
	 */
	private long currentOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		applicationEx = (ApplicationEx) getActivity().getApplication();
		
		// The first page is read synchronously here, so the adapter built in onCreateView already
		// has rows.
		loadArticleViewFromDB((int) currentOffset);

		// 內存快取的部分 載入圖片
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);

		// Set memory cache to 1/10 of app memory class
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 10;

		// The memory cache size set above is in bytes, with the multiplication done first: a
		// memory class of 64 gives 1024*1024*64/10 = 6710886.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageWorker = new ImageFetcher(getActivity(), mImageThumbSize);

		// The worker gets its URLs through imageThumbWorkerUrlsAdapter, which indexes mAllList, so
		// both stay in step with the rows.
		mImageWorker.setAdapter(imageThumbWorkerUrlsAdapter);
		mImageWorker.setLoadingImage(R.drawable.empty_photo);

		// Find or create the image cache
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));

	}

	/**
	 * Appends one page and sets the offset to the new list size: with 20 rows already held and 20
	 * returned, the offset becomes 40.
	 */
	private void loadArticleViewFromDB(int offset)
	{
		ArticleTableManager tm = new ArticleTableManager(getActivity());
		ArrayList<Article> mTempList = tm.getAllRowsPress(offset);
		mAllList.addAll(mTempList);
		currentOffset = mAllList.size();        
		tm.close();
	}

	private void addArticleViewFragment(ArrayList<Article> mArticleList, int position)
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ArticleViewFragment mArticleViewFragment = new ArticleViewFragment();
		Bundle args = new Bundle();
		// Only the article id is passed on. The replace on the back stack means Back returns to
		// this list.
		args.putInt("SELECTED_ARTICLE_ID", mArticleList.get(position).id);
		mArticleViewFragment.setArguments(args);

		fragmentTransaction.replace(R.id.main_fragment_container, mArticleViewFragment);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commit();    
	}   

	private void initPullToRefreshList(View v)
	{
		/** PullToRefresh init */
		lv_pullTORefresh = (PullToRefreshListView) v.findViewById(R.id.news_listview);                
		lv_pullTORefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// TaskPullToRefresh ends the refreshing state itself in its onPostExecute.
				new TaskPullToRefresh().execute();                        
			}
		});

		listview = lv_pullTORefresh.getRefreshableView();  
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.news_list_fragment, container, false);
		initPullToRefreshList(v);
		listview.setScrollbarFadingEnabled(true);
		listview.setVerticalFadingEdgeEnabled(false);	    
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				MainActivity.isFromSideMenu = false;
				applicationEx.playSound(ApplicationEx.sound_click);	 
				// The list position is shifted by one to index mAllList: a tap at position 1 opens
				// mAllList.get(0).
				addArticleViewFragment(mAllList, position - 1);
			}
		});
		// This must run after initPullToRefreshList has assigned listview.
		setListViewAdapter();
		View empty_view = v.findViewById(R.id.rl_empty_view);
		listview.setEmptyView(empty_view);
		return v;
	}

	private void setListViewAdapter()
	{
		// The adapter keeps the mAllList reference, so rows that TaskLoadFromDB appends appear
		// after notifyDataSetChanged.
		mPressListAdapter = new NewsListViewAdapter(getActivity(), R.layout.news_listview_item, mAllList, mImageWorker);        
		listview.setAdapter(mPressListAdapter);
		/** Callback set to the OnReachEndListener */
		mPressListAdapter.setOnReachEndListener(new NewsListViewAdapter.OnReachEndListener()
		{
			@Override
			public void onReachEnd()
			{
				if (!isLoading && !NewsListFragment.isLoading)
				{
					if(isLastRowInDB)
					{
						// Without a connection nothing starts, so the next time the list end is
						// reached the check runs again.
						if(applicationEx.isInternetConnected())
						{
							new TaskLoadMoreFromBackend().execute();
							MyLog.d(TAG, "LoadMore_web()");
						}
					}
					else
					{
						new TaskLoadFromDB().execute();
						MyLog.d(TAG, "LoadMore_database()");
					}	                		
				}
			}
		});	        	
	}

	/**
	 * The main adapter that fakes a cursor: Provide Image urls to ImageWorker.
	 */
	public ImageWorker.ImageWorkerAdapter imageThumbWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter()
	{
		public Object getItem(int num)
		{
			// Uses the thumbnail URL of the first image only, and returns an empty string for an
			// article without images.
			Article art = mAllList.get(num);
			String urlThumbnail = "";
			if ( art.imageList.size() > 0 )
			{
				ImageModel img = art.imageList.get( 0 );
				urlThumbnail = img.urlThumbnail;
			}
			return urlThumbnail;        
		}
		public int getSize()
		{
			return mAllList.size();
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		mImageWorker.setExitTasksEarly(false);        
		// Redraws the rows when the fragment comes back into view, for example after Back from an
		// article.
		mPressListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		/** Let the image worker exit its tasks early while paused */
		mImageWorker.setExitTasksEarly(true);           

	}

	private class TaskLoadFromDB extends AsyncTask<Void, Article, Integer>
	{
		private ArrayList<Article> articleList;

		@Override
		protected void onPreExecute()
		{
			isLoading = true;
			if (mPressListAdapter == null)
			{
				// With no adapter yet, the read starts again from the first row.
				currentOffset = 0;
			}
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			ArticleTableManager tm_article = new ArticleTableManager(getActivity()); 
			articleList = tm_article.getAllRowsPress((int) currentOffset);
			// The rows join mAllList in onPostExecute, on the main thread that the adapter reads on.
			currentOffset += articleList.size();
			tm_article.close();

			int count = 0;
			if ((articleList != null) && (articleList.size() > 0))
			{
				count = articleList.size();
			}

			return count;
		}

		@Override
		protected void onPostExecute(Integer result)
		{

			// Zero rows means the table is used up. The backend task then sets isLoading itself,
			// so it is not cleared here.
			if (result > 0)
			{
				mAllList.addAll(articleList);
				mPressListAdapter.notifyDataSetChanged();
				isLoading = false;
				MyLog.d(TAG, "LoadMore_database() Success");
			}
			else
			{
				/** If load from DB has returned 0 result:
				 *  - Load from Backend */
				new TaskLoadMoreFromBackend().execute();
				MyLog.d(TAG, "LoadMore_web() Success");
				isLastRowInDB = true;
			}    

		}
	}

	/**
	 *  TaskLoadMoreFromBackend
	 */
	private class TaskLoadMoreFromBackend extends AsyncTask<Void, Article, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			isLoading = true;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			ArticleTableManager tm_article = new ArticleTableManager(getActivity());
			// Feed offset is the number of stored rows. For example, 40 rows in the table request
			// offset=40.
			long count = tm_article.getRowCount();

			String urlAddress = "https://newsroom.example/en-group/?feed=mobile_app&posts_per_page=100&offset=" + count;
			XmlSaxParser saxParser = new XmlSaxParser(urlAddress, getActivity());
			ArrayList<Article> articleList = saxParser.getArticleList();
			int stored = 0;

			if (articleList != null && articleList.size() > 0)
			{
				/** Loop through article list */
				for (Article item : articleList)
				{
					/** Check if article exist in the db */
					int tag = tm_article.isExist(item.id, item.updDate.getTime());
					/** The article does not exist, thus this should be added */
					if (tag == ArticleTableManager.TAG_NOT_EXIST)
					{
						// Only new rows are counted.
						tm_article.addRow(item);
						stored++;
					}
					/** The article exists but is older */
					else if (tag == ArticleTableManager.TAG_EXIST_MODIFIED)
					{
						// An updated article is replaced by a delete and an add but is not
						// counted. A page holding only updates therefore still ends the paging.
						tm_article.deleteRow(item.id);
						tm_article.addRow(item);
					}

				}
			}
			tm_article.close();

			// Counts the articles added, so a page of already known articles ends the paging
			// instead of asking for the same page again.
			return stored;
		}

		@Override
		protected void onPostExecute(Integer count)
		{
			// Newly stored rows are read from currentOffset. A fetch that added none marks the
			// adapter as ended, so scrolling stops asking.
			if (count != 0)
			{
				// The stored rows are read back from currentOffset, so they are appended after the
				// rows already shown.
				new TaskLoadFromDB().execute();
			}

			else if ( count == 0 )
			{
				mPressListAdapter.setIsEnd( true );            
				mPressListAdapter.notifyDataSetChanged();
				isLastRowInDB = true;
			}

			isLoading = false;
			// Clears the static end flag of NewsListFragment as well.
			NewsListFragment.isLastRowInDB = false;
		}
	}


	private class TaskPullToRefresh extends AsyncTask<Void, Article, Boolean>
	{
		private int num;  
	    private ArrayList<Article> articleList;         
	
	    @Override
	    protected void onPreExecute()
	    {
	        isLoading = true;
	    }
	
	    @Override
	    protected Boolean doInBackground(Void... params)
	    {
	        ArticleTableManager tm_article = new ArticleTableManager(getActivity()); 
	        String urlAddress = "https://newsroom.example/en-group/?feed=mobile_app&posts_per_page=100&offset=0";
	        XmlSaxParser saxParser = new XmlSaxParser(urlAddress, getActivity());
	        articleList = saxParser.getArticleList();
	
	        if ((articleList != null) && (articleList.size() > 0))
	        {
	            // The count that updateOrAddToDB returns is kept in num. If the feed is empty, num
	            // stays 0 and the result is false.
	            num = tm_article.updateOrAddToDB(articleList);
	        }
	        tm_article.close();
	
	        return num > 0;
	    }
	
	    @Override
	    protected void onPostExecute(Boolean isSuccess)
	    {        
	            // The list is reloaded from offset 0 whatever isSuccess says, and mAllList is
	            // replaced. imageThumbWorkerUrlsAdapter reads the field, so it follows the new
	            // list.
	            ArticleTableManager tm = new ArticleTableManager(getActivity());
	            mAllList = tm.getAllRowsPress( 0 );
	            currentOffset = mAllList.size();
	            tm.close();
	
	            // A new adapter is needed because the old one still holds the replaced list.
	            setListViewAdapter();
	
	        isLoading = false;
	        // Tells the pull-to-refresh view that the refresh is over.
	        lv_pullTORefresh.onRefreshComplete();
	    }
	}
}
