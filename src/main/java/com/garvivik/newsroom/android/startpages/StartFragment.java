/*
 * Builds the start page by reading the top stories and the top-ten news from the article table
 * once in onCreate. The top stories go into a cover flow and the top ten into a pull-to-refresh
 * list, and each has its own ImageFetcher built from the same cache parameters. A click on either
 * one goes through addArticleViewFragment, which asks the parent MainActivity to open the article
 * by its id. Pulling the list runs TaskPullToRefresh, which merges a fetched feed into the
 * database and, when rows changed, reloads the top ten into a new adapter. onCreate runs before
 * onCreateView in the fragment lifecycle, so the lists and workers the views use are ready by
 * then.
 */
package com.garvivik.newsroom.android.startpages;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.adapters.InitialCoverFlowAdapter;
import com.garvivik.newsroom.android.adapters.StartListViewAdapter;
import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.imageloader.Utils;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.ImageModel;
import com.garvivik.newsroom.android.newspages.CoverFlowCommentNumAskTask;
import com.garvivik.newsroom.android.presspages.PressListFragment;
import com.garvivik.newsroom.android.utils.MyLog;
import com.garvivik.newsroom.android.widget.CoverFlow;
import com.garvivik.newsroom.android.xml.XmlSaxParser;

import java.util.ArrayList;

public class StartFragment extends Fragment{
	
	private static final String TAG = "StartFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ApplicationEx applicationEx;
	private PullToRefreshListView lv_pullTORefresh;
	private ArrayList<Article> mCoverFlowList = null;
	private StartListViewAdapter mStartListAdapter;
	private ArrayList<Article> topNewsList = null;

	/**start Parameters for image cache*/
	private ImageResizer mImageWorker;
	private int mImageThumbSize;	
	private ImageResizer mCoverFlowImageWorker;
	private int mCoverFlowImageSize;
	private BaseAdapter coverImageAdapter;
	/**end Parameters for image cache*/
	
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		applicationEx = (ApplicationEx) getActivity().getApplication();
		ArticleTableManager tm= new ArticleTableManager(getActivity());
		mCoverFlowList = tm.getAllRowsTopStory();
		topNewsList = tm.getAllRowsTop10();
		tm.close();
		
        // memory cache gets a tenth of the app's memory class
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
        // Integer arithmetic: with a memory class of 64, 1024*1024*64 is 67,108,864, and dividing
        // by 10 gives 6,710,886 bytes.
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 10;
		// Get image size
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		// setup mImageWorker
        mImageWorker = new ImageFetcher(getActivity(), mImageThumbSize);
        // The adapter is an instance field initializer, so it is already assigned when onCreate
        // runs.
        mImageWorker.setAdapter(topNewsImageWorkerdapter);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));

        // create mCoverFlowImageWorker:
        mCoverFlowImageSize = getResources().getDimensionPixelSize(R.dimen.coverflow_width);
		mCoverFlowImageWorker = new ImageFetcher(getActivity(), mCoverFlowImageSize );
		mCoverFlowImageWorker.setAdapter(coverflowWorkerUrlsAdapter);
		// This uses the same cacheParams object as the list worker, so both caches get the same
		// directory name and memory size.
		mCoverFlowImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
	}
		
	/**
	 * Supplies the thumbnail urls of the top news to the image worker.
	 */
	public ImageWorker.ImageWorkerAdapter topNewsImageWorkerdapter = new ImageWorker.ImageWorkerAdapter() {	
		@Override
		public Object getItem(int num) {
			// An article without images yields an empty string; num must be a valid index into
			// topNewsList.
			String urlThumbnail= "";
			Article art = topNewsList.get(num);
			if (art.imageList.size() >0) {
				ImageModel img = art.imageList.get(0);
				urlThumbnail= img.urlThumbnail;
			}
			return urlThumbnail;
		}		
		@Override
		public int getSize() {
			return topNewsList.size();
		}
	};
	
	public ImageWorker.ImageWorkerAdapter coverflowWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {	
		@Override
		public Object getItem(int num) {
			String urlMedium= "";
			// The modulo wraps any cover flow position onto the real list: with 5 articles,
			// position 12 reads article 2. getSize still reports the real size.
			Article art = mCoverFlowList.get(num%mCoverFlowList.size());
			if (art.imageList.size() >0) {
				ImageModel img = art.imageList.get(0);
				urlMedium= img.urlMedium;
			}
			return urlMedium;
		}		
		@Override
		public int getSize() {
			return mCoverFlowList.size();
		}
	};

	
	private void setupCoverFlow(CoverFlow mCoverFlow, boolean reflect){	
		coverImageAdapter = new InitialCoverFlowAdapter(getActivity(), mCoverFlowList,mCoverFlowImageWorker);
		mCoverFlow.setAdapter(coverImageAdapter);
		// This needs a non-empty list, because listSize is a divisor; onCreateView only calls this
		// method when the list has items.
		int Center = mCoverFlow.getCount()/2;	
		int listSize = mCoverFlowList.size();
		// The selection rounds the centre down to a multiple of the list size so the middle shows
		// article 0: a count of 1000 gives centre 500, and with 7 articles 500%7 is 3, so the
		// selection is 497.
		mCoverFlow.setSelection(Center - (Center%listSize), true);	
		setupListeners(mCoverFlow);			
		//ask for comment number and update cover list
		new MyCoverFlowCommentNumAskTask(getActivity(),mCoverFlowList).execute();
	}
	
	public class MyCoverFlowCommentNumAskTask extends CoverFlowCommentNumAskTask{
		public MyCoverFlowCommentNumAskTask(Context mContext, ArrayList<Article> mCoverFlowList) {
			super(mContext, mCoverFlowList);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			// Taps read mCoverFlowList, so later clicks use the list returned by the base task.
			mCoverFlowList = result;
			coverImageAdapter.notifyDataSetChanged();
		}
	}
			
	/** onclick cover item to open the news detail. */
	private void setupListeners(CoverFlow mCoverFlow){	
		// Register onClick listener for coverflow items
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainActivity.isFromSideMenu = false;
				applicationEx.playSound(ApplicationEx.sound_click);
				addArticleViewFragment(mCoverFlowList, position);
			}
		});

		//Register onSelected listener for coverflow items
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}	
	private void addArticleViewFragment(ArrayList<Article> mArticleList, int position){
		// The hosting activity's parent is cast to MainActivity. As in the cover flow, the modulo
		// wraps position onto the list.
		Activity activity = getActivity().getParent();
		((MainActivity)activity).openNewsDetail(mArticleList.get(position%mArticleList.size()).id);	
	}

	private void initPullToRefreshList(View v){
		lv_pullTORefresh = (PullToRefreshListView)v.findViewById(R.id.lv_news);
		lv_pullTORefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new TaskPullToRefresh().execute();
			}
		});
		// onCreateView configures listview right after this call, so it must run first.
		listview = lv_pullTORefresh.getRefreshableView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		
		//get view and initialize ListView for search result
		View v = inflater.inflate(R.layout.start_tap_layout, container, false);	
		/**setup pull down to refresh ListView*/
		initPullToRefreshList(v);
		listview.setScrollbarFadingEnabled(true);
		listview.setVerticalFadingEdgeEnabled(false);
		/**add header_view_more footerview*/
		RelativeLayout mLoadMoreFooter = (RelativeLayout)inflater.inflate(R.layout.view_more_layout, null);
		// false makes the footer unselectable as a list item; its own click listener opens the
		// news list instead.
		listview.addFooterView(mLoadMoreFooter,null,false);
		mLoadMoreFooter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity().getParent()).openNewsList();
			}
		});
		
		/**start_list_adapter*/
		mStartListAdapter = new StartListViewAdapter(getActivity(),R.layout.lv_item_news,topNewsList,mImageWorker);
		listview.setAdapter(mStartListAdapter);
		
		/**handle item click*/
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        //header is view 0, so subtract 1 from Ids returned in this handler
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainActivity.isFromSideMenu = false;
				applicationEx.playSound(ApplicationEx.sound_click);
				// The pull-to-refresh header takes position 0, so a tap on position 1 opens
				// topNewsList index 0.
				addArticleViewFragment(topNewsList, position-1);
	        }
	    });
		
		/**set up conver flow*/
		if(mCoverFlowList!=null && mCoverFlowList.size()>0){
			CoverFlow coverFlow = (CoverFlow) v.findViewById(R.id.coverflow);
			setupCoverFlow(coverFlow,false);
		}

		return v;		
	}
	
	/**pull down to refresh*/
	private class TaskPullToRefresh extends AsyncTask<Void, Article, Boolean> {
		private ArrayList<Article> articleList;
		private int num ;
		@Override
		protected void onPreExecute() {	}

		@Override
		protected Boolean doInBackground(Void... params) {	
			ArticleTableManager tm_article= new ArticleTableManager(getActivity());
			// The parser is given the feed address and the activity; getArticleList supplies the
			// parsed articles.
			XmlSaxParser saxParser = new XmlSaxParser("https://newsroom.example/en-group/?feed=mobile_app&posts_per_page=100&offset=0",getActivity());
			articleList = saxParser.getArticleList();
			if (articleList != null && articleList.size()>0 ){
				// When the parse gives null or nothing, num stays 0 and the task reports no
				// success.
				num = tm_article.updateOrAddToDB(articleList);
			}
			tm_article.close();
			// Success means the table manager reported a positive count of updated or added rows.
			return num > 0;
		}

		@Override
		protected void  onPostExecute(Boolean isSuccess) {
			if(isSuccess){
				MyLog.d(TAG,"doRefresh = "+num);
				ArticleTableManager tm= new ArticleTableManager(getActivity());
				// topNewsImageWorkerdapter reads the topNewsList field, so replacing the field
				// here also points the image worker at the new rows.
				topNewsList = tm.getAllRowsTop10();	
				// A new adapter is built because the adapter is tied to the list it was given, and
				// topNewsList now refers to a different list.
				mStartListAdapter = new StartListViewAdapter(getActivity(),R.layout.lv_item_news,topNewsList,mImageWorker);
				listview.setAdapter(mStartListAdapter);
				tm.close();
			}
			// This flag is reset on both success and failure, after any refresh.
			PressListFragment.isLastRowInDB = false;
			// The refresh indicator is closed even when nothing changed, so the list does not stay
			// in its refreshing state.
			lv_pullTORefresh.onRefreshComplete();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();	
		// Only the list image worker is toggled here; the cover flow worker is left as it is.
		mImageWorker.setExitTasksEarly(false);
		// The list redraws on every resume, so images held back while paused are requested again.
		mStartListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		mImageWorker.setExitTasksEarly(true);
	}
}
