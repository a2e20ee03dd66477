/*
 * Hosts a five-tab main screen inside a horizontal scroll view. The left pane is a sliding sidebar
 * for article search, category filtering and a user-editable list of websites, and the right pane
 * holds the tab host and an action bar. onCreate wires the views and listeners, and the sidebar's
 * search box and both category lists fill one results list backed by a lazily created image
 * fetcher. Two popup windows, settings and share, are built up front and placed under their action
 * bar buttons on click, reading and writing brightness, font size, sound and social login flags
 * through the application object's shared preferences. Font size and Facebook login changes reach
 * other screens through static listener slots, and the news tab and article view call back in to
 * toggle the sidebar and to swap the action bar between logo and share controls.
 */
package com.garvivik.newsroom.android;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvivik.newsroom.android.adapters.CategoryExpendableListViewAdapter;
import com.garvivik.newsroom.android.adapters.ExternalLinkListAdapter;
import com.garvivik.newsroom.android.adapters.ExternalLinkListAdapter.OnEditIconClickListener;
import com.garvivik.newsroom.android.adapters.FilterCategoryAdapter;
import com.garvivik.newsroom.android.adapters.StartListViewAdapter;
import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.database.ExternalLinkManager;
import com.garvivik.newsroom.android.database.FilterCategoryTableManager;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageCache.ImageCacheParams;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker.ImageWorkerAdapter;
import com.garvivik.newsroom.android.imageloader.Utils;
import com.garvivik.newsroom.android.imagepages.ImageGridFragmentActivity;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.ExternalLink;
import com.garvivik.newsroom.android.models.FilterCategory;
import com.garvivik.newsroom.android.models.ImageModel;
import com.garvivik.newsroom.android.newspages.ArticleViewFragment;
import com.garvivik.newsroom.android.newspages.ArticleViewFragment.OnShareWindowPopupListener;
import com.garvivik.newsroom.android.newspages.NewsTabFragmentAcitvity;
import com.garvivik.newsroom.android.newspages.NewsTabFragmentAcitvity.OnSideMenuListener;
import com.garvivik.newsroom.android.presspages.PressTabFragmentAcitvity;
import com.garvivik.newsroom.android.sidebar.MyHorizontalScrollView;
import com.garvivik.newsroom.android.sidebar.SidebarCallbacks.SizeCallbackForMenu;
import com.garvivik.newsroom.android.startpages.StartTabFragmentActivity;
import com.garvivik.newsroom.android.utils.DialogError;
import com.garvivik.newsroom.android.utils.FacebookError;
import com.garvivik.newsroom.android.utils.FacebookUtil;
import com.garvivik.newsroom.android.videopages.VideoGridFragmentActivity;
import com.garvivik.newsroom.android.widget.CustomFBLoginWebViewClient.DialogListener;
import com.garvivik.newsroom.android.widget.FbCommentDialog;
import com.garvivik.newsroom.android.widget.FbDialog;
import com.garvivik.newsroom.android.widget.TwitterShareDialog;

import java.util.ArrayList;

/**
 * Extends ActivityGroup so the TabHost can run each tab's activity through its local activity
 * manager. It is also the shared OnClickListener for the sidebar, action bar and popup buttons,
 * dispatching on view id in onClick.
 */
public class MainActivity extends ActivityGroup implements OnClickListener, OnShareWindowPopupListener, OnSideMenuListener
{
	/**
	 * Directory name handed to ImageCacheParams for the thumbnail cache used by the sidebar result
	 * rows.
	 */
	private static final String IMAGE_CACHE_DIR =  "thumbs";
	
	/**
	 * Static, so a single listener is shared by every instance and a new registration replaces the
	 * old one; null means nobody is told when the font size slider is released.
	 */
	private static OnFontSizeChange mOnFontSizeChange = null;
	/**
	 * Same single-slot rule as the font size listener; notified after a Facebook login or logout
	 * from the settings popup or the share dialog.
	 */
	private static OnFBLoginChange mOnFBLoginChange = null;
	
	/**
	 * Public and static so other classes can read it; this class only ever sets it to true, right
	 * after opening an article from the sidebar results.
	 */
	public static boolean isFromSideMenu = false;
	
	MyHorizontalScrollView hsv;
	ImageView ib_actionbar_filter;
	ImageView ib_actionbar_settings;
	private TabHost tabHost;
	View menu;
	View app;
	int btnWidth;
	private View overlay_block;
	private ImageView mActionBarLogo;
	private TextView mActionBarTitle;
	Handler handler = new Handler();
	private ListView lv_categories;
	private ListView lv_external_links;
	private ListView lv_search_result;
	
	/**
	 * True while the sidebar is showing. openOrCloseSidebar reads it to pick the scroll direction
	 * and then flips it, so it should change only there.
	 */
	boolean menuOut = false;
	
	private ExpandableListView mCategoryExpandableListView;
	private CategoryExpendableListViewAdapter mCategoryExpendableListViewAdapter;

	private TextView tv_categories_section;
	private TextView tv_external_link_section;
	private TextView tv_external_link_section_bottom;
	
	private PopupWindow pw;
	private PopupWindow mShareWindow;
	private Animation anim_external_link_open;
	private Animation anim_external_link_close;
	/**
	 * Attached to all five tab indicators. It plays the click sound on release, and for the News
	 * tab at index 1 it calls openNewsList on every touch event it receives, not only on release.
	 * Returning false leaves the event unconsumed, so the TabHost still switches tabs normally.
	 */
	View.OnTouchListener mTabOnClickListener = new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					applicationEx.playSound(ApplicationEx.sound_click);
				}
				
				if(v.equals(tabHost.getTabWidget().getChildTabViewAt(1)))
				{
					openNewsList();
				}
				return false;
			}
		};
	private LinearLayout mShareLinearLayout;
	private RelativeLayout mShareFBLayout;
	private RelativeLayout mShareTwitterLayout;
	private RelativeLayout mShareEmailLayout;
	private ImageView mShareBtn;
	/**
	 * Window brightness fraction; overwritten from preferences in onCreate and again in
	 * initializePopupWindow before the slider uses it.
	 */
	private float brightness = 0.6f;
	/**
	 * Current font size value; replaced from preferences when the settings popup is built and
	 * updated while its slider moves.
	 */
	private int fontsize = 16;
	private ImageView tb_setting_fb;
	private ImageView mTwitterSetting;
	private int mImageThumbSize;
	/**
	 * Null until the first results list is built; after that it is reused for every later list,
	 * and only its adapter is swapped.
	 */
	private ImageResizer mImageWorker;
	private ApplicationEx applicationEx;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// applicationEx must be set first, because the brightness read, both popup builders and
		// every sound call below go through it.
		applicationEx = (ApplicationEx) getApplication();
		// Static registration with the news tab, which then calls onSideOpenOrClose and onExitApp
		// on this activity.
		NewsTabFragmentAcitvity.setOnSideMenuListener(this);
		
		brightness  = applicationEx.readBrightnessFromSharedPreferences();
		
		// Applies the saved brightness to this window before any view exists.
		setBrightness(brightness);
		// The popups are built before the layout is inflated. Their dismiss listeners touch
		// ib_actionbar_settings and mShareBtn only when a popup closes, and by then onCreate has
		// assigned both.
		initializePopupWindow();
		initializeSharePopupWindow();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// The scroll view becomes the content view, while menu and app are inflated separately and
		// handed to it later through initViews. The menu starts GONE and is made visible the first
		// time the sidebar opens.
		hsv = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
		setContentView(hsv);
		menu = inflater.inflate(R.layout.horz_scroll_menu, null);
		menu.setVisibility(View.GONE);
		app = inflater.inflate(R.layout.main, null);
		
		ll_sidebar_title = (LinearLayout)menu.findViewById(R.id.ll_sidebar_title);
		
		iv_back_button = (ImageView)menu.findViewById(R.id.iv_back_button);
		iv_back_button.setOnClickListener(this);
		
		tv_sidebar_title = (TextView)menu.findViewById(R.id.tv_sidebar_title);
		
		rl_search_bar= (RelativeLayout)menu.findViewById(R.id.rl_search_bar);
		et_searchbar_search = (EditText)menu.findViewById(R.id.et_searchbar_search);
		// Handles only the keyboard's search action. It hides the keyboard, searches the article
		// table with the trimmed text, and shows the matches in place of the filter lists while
		// the search bar stays visible. Any other action returns false, so default handling still
		// happens.
		et_searchbar_search.setOnEditorActionListener( new TextView.OnEditorActionListener(){
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			    {
			    	boolean handled = false;  
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) 
			        {  
			        	InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); // Hide the keyboard
						imm.hideSoftInputFromWindow(et_searchbar_search.getWindowToken(), 0);
						ArrayList<Article> searchList = searchArticles(et_searchbar_search.getText().toString().trim());
						
						// The image fetcher is created on the first result list of any kind; later
						// lists only receive a new adapter over their own articles.
						if(mImageWorker == null)
						{
							createImageWorker(searchList);
						}
						
						// The fetcher's adapter and the list adapter are both built over the same
						// searchList.
						mImageWorker.setAdapter(createImageWorkerAdapter(searchList));
						lv_search_result.setAdapter(new StartListViewAdapter(MainActivity.this, R.layout.lv_item_filter_category, searchList,mImageWorker));
						lv_search_result.setVisibility(View.VISIBLE);
						ll_sidebar_filters.setVisibility(View.GONE);
			            handled = true;
			        }  
			        return handled;
			    }
			});

		iv_search_clear = (ImageView)menu.findViewById(R.id.iv_search_clear);
		// Clearing the search restores the initial sidebar state: empty box, search bar shown,
		// title bar hidden, filter lists back and results hidden.
		iv_search_clear.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				et_searchbar_search.setText("");
				ll_sidebar_title.setVisibility(View.GONE);
				rl_search_bar.setVisibility(View.VISIBLE);
				ll_sidebar_filters.setVisibility(View.VISIBLE); 
				lv_search_result.setVisibility(View.GONE);
			}
		});
		
		ll_sidebar_filters = (LinearLayout)menu.findViewById(R.id.ll_sidebar_filters);
		
		initAnimations();
		ll_external_links = (LinearLayout)menu.findViewById(R.id.ll_external_links);
		// Running the close animation at startup leaves the websites section hidden, because its
		// end listener sets the section INVISIBLE. initAnimations must run before this line so
		// that listener is already attached.
		ll_external_links.startAnimation(anim_external_link_close);
		
		tv_external_link_section = (TextView)menu.findViewById(R.id.tv_external_link_section);
		tv_external_link_section.setOnClickListener(this);
		
		tv_external_link_section_bottom = (TextView)menu.findViewById(R.id.tv_external_link_section_bottom);
		tv_external_link_section_bottom.setOnClickListener(this);
		
		tv_categories_section = (TextView)menu.findViewById(R.id.tv_categories_section);
		tv_categories_section.setOnClickListener(this);
		
		mCategoryExpandableListView = (ExpandableListView)menu.findViewById(R.id.category_expend_list);
		mCategoryExpandableListView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		mCategoryExpandableListView.setDividerHeight(1);
		mCategoryExpendableListViewAdapter = new CategoryExpendableListViewAdapter(this);
		mCategoryExpandableListView.setAdapter(mCategoryExpendableListViewAdapter);
		// For group 0 the up flag is flipped whatever its current value, and other groups leave it
		// untouched. notifyDataSetChanged redraws the group rows with the new flag, and returning
		// false keeps the list's own expand and collapse behaviour.
		mCategoryExpandableListView.setOnGroupClickListener(new OnGroupClickListener()
		{
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Only group 0 expands, so only its clicks flip the flag that its arrow shows.
				boolean isUp = mCategoryExpendableListViewAdapter.getIsUp();
				if(groupPosition == 0 && isUp)
				{
					mCategoryExpendableListViewAdapter.setIsUp(!isUp);
				}
				else if(groupPosition == 0)
				{
					mCategoryExpendableListViewAdapter.setIsUp(!isUp);
				}
				
				mCategoryExpendableListViewAdapter.notifyDataSetChanged();
				handleCategoryListView(true, groupPosition);
				return false;
			}
		});
		
		// Only childPosition is passed on; handleCategoryListView takes the name from children[0],
		// the child row of group 0.
		mCategoryExpandableListView.setOnChildClickListener(new OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				handleCategoryListView(false, childPosition);
				return false;
			}
		});
		
		lv_categories = (ListView)menu.findViewById(R.id.lv_categories);
		lv_categories.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		lv_categories.setDividerHeight(1);
		// Tapping a filter category loads its articles from the database and shows them with the
		// category name as title, hiding the search bar and filter lists. The cast relies on
		// lv_categories holding the FilterCategoryAdapter set just below.
		lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	applicationEx.playSound(ApplicationEx.sound_click);
	        	FilterCategoryAdapter adapter = (FilterCategoryAdapter)lv_categories.getAdapter();        	
	        	String categoryName = adapter.getCategoryName(position);
	        	ArrayList<Article> searchList = getArticlesInCategory(categoryName);
	        	
	        	if(mImageWorker == null)
				{
					createImageWorker(searchList);
				}
        		
        		mImageWorker.setAdapter(createImageWorkerAdapter(searchList));
	        	lv_search_result.setAdapter(new StartListViewAdapter(MainActivity.this, R.layout.lv_item_filter_category, searchList, mImageWorker));
	        	tv_sidebar_title.setText(categoryName);
	        	
	        	ll_sidebar_title.setVisibility(View.VISIBLE); 
	        	rl_search_bar.setVisibility(View.GONE);
	        	lv_search_result.setVisibility(View.VISIBLE);
	        	ll_sidebar_filters.setVisibility(View.GONE);
	        }
	    });
		
		// Filter categories are read from the database only here, once per activity creation.
		lv_categories.setAdapter(new FilterCategoryAdapter(this, R.layout.lv_item_filter_category,getFilterCategoryList()));
		
		// lv_search_result is assigned after the listeners above that use it. This works because
		// those listeners run only on later user input.
		lv_search_result = (ListView)menu.findViewById(R.id.lv_result_list);
		lv_search_result.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		lv_search_result.setDividerHeight(1);
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	// Closes the sidebar first, then switches to the News tab and opens the tapped
	        	// article by its id. The static flag records that the article came from the
	        	// sidebar.
	        	MainActivity.this.openOrCloseSidebar();
	        	applicationEx.playSound(ApplicationEx.sound_click);
	        	StartListViewAdapter adapter = (StartListViewAdapter)lv_search_result.getAdapter();
	        	openNewsDetail(adapter.getItem(position).id);
	        	isFromSideMenu = true;
	        }
	    });

		lv_external_links = (ListView)menu.findViewById(R.id.lv_external_links);
		lv_external_links.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		lv_external_links.setDividerHeight(1);
		
		// The footer added below sits after all adapter rows, so a position equal to
		// el_adapter.getCount() means the footer was tapped. With three saved links, positions 0
		// to 2 open a link and position 3 opens the add form.
		lv_external_links.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	applicationEx.playSound(ApplicationEx.sound_click);
	        	
	        	if(position == el_adapter.getCount())
	        	{
		        	ll_add_link_layout.setVisibility(View.VISIBLE);
		        	// An el_id of -1 marks add mode: the save handler inserts a new row for -1 and
		        	// otherwise updates the row with that id.
		        	el_id = -1;
		        	et_link.setText("");
		        	et_name.setText("");

		        	ll_sidebar_title.setVisibility(View.VISIBLE); 
		        	rl_search_bar.setVisibility(View.GONE);
		        	// INVISIBLE rather than GONE keeps the filter area's space in the layout while
		        	// the add form is shown.
		        	ll_sidebar_filters.setVisibility(View.INVISIBLE);
		        	
		        	tv_sidebar_title.setText("Add Website");
	        	}
	        	else
	        	{
	        		//Go to external link
		        	Intent intent = new  Intent();
		        	// Other rows open WebViewActivity with the link and its name as extras, under
		        	// the keys NEW_WEBURL and title, which the receiving activity has to read by
		        	// the same names.
		        	intent.setClass(MainActivity.this, WebViewActivity.class);
		        	
		        	ExternalLink item = el_adapter.getItem(position);
		        	intent.putExtra("NEW_WEBURL",item.link);
		        	intent.putExtra("title", item.name);
		        	
		        	startActivity(intent);
	        	}
	        }
	    });
		
		View footer = getLayoutInflater().inflate(R.layout.lv_footer_external_link, null);
		// The footer is added before setAdapter because on older Android versions ListView throws
		// if addFooterView is called once an adapter is set.
		lv_external_links.addFooterView(footer, null, true);
		el_adapter = new ExternalLinkListAdapter(applicationEx,
													this,
													R.layout.lv_item_external_link,
													getExternalLinks());
		lv_external_links.setAdapter(el_adapter);
		
		// The edit icon opens the same form as the footer, but it sets el_id to the link's id and
		// prefills both fields, so save becomes an update and delete targets this row.
		el_adapter.setOnEditIconClickListener(new OnEditIconClickListener()
		{
			public void onClick(ExternalLink el)
			{
				ll_add_link_layout.setVisibility(View.VISIBLE);
	        	el_id = el.id;
	        	et_link.setText(el.link);
	        	et_name.setText(el.name);

	        	ll_sidebar_title.setVisibility(View.VISIBLE); 
	        	rl_search_bar.setVisibility(View.GONE);
	        	ll_sidebar_filters.setVisibility(View.INVISIBLE);
	        	
	        	tv_sidebar_title.setText("Edit Website");
			}
		});

		// These fields are assigned after the listeners that read them; that works because those
		// listeners only run on later taps.
		ll_add_link_layout = (LinearLayout)menu.findViewById(R.id.ll_add_link_layout);
		button_delete = (LinearLayout)menu.findViewById(R.id.button_delete);
		button_save = (LinearLayout)menu.findViewById(R.id.button_save);
		et_link = (EditText)menu.findViewById(R.id.et_link);
		et_name = (EditText)menu.findViewById(R.id.et_name);
		button_save.setOnClickListener(this);
		button_delete.setOnClickListener(this);
		
		ib_actionbar_filter = (ImageView)app.findViewById(R.id.ib_actionbar_filter);
		// The filter icon toggles the sidebar, and its selected state then mirrors menuOut.
		ib_actionbar_filter.setOnClickListener(new ClickListenerForScrolling(hsv,menu));
		
		overlay_block = app.findViewById(R.id.overlay_block);
		mActionBarLogo = (ImageView)app.findViewById(R.id.iv_actionbar_logo);
		mActionBarTitle = (TextView)app.findViewById(R.id.iv_actionbar_title);
		ib_actionbar_settings = (ImageView)app.findViewById(R.id.ib_actionbar_settings);
		ib_actionbar_settings.setOnClickListener(this);
		
		mShareBtn = (ImageView)app.findViewById(R.id.ib_actionbar_share);
		mShareBtn.setOnClickListener(this);
		mShareLinearLayout = (LinearLayout)app.findViewById(R.id.actionbar_share_layout);
		
		// Static registration: the article view calls onOpen and onClose here to swap the action
		// bar between logo and share controls.
		ArticleViewFragment.setOnShareWindowPopupListener(this);
		
		final View[] children = new View[] { menu, app }; 
		
		// Scroll to app (view[1]) when layout finished.
		int scrollToViewIdx = 1;
		hsv.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(ib_actionbar_filter));
		
		Resources res = getResources(); // Resource object to get Drawables
		tabHost = (TabHost)findViewById(android.R.id.tabhost);  // The activity TabHost
		// setup with the local activity manager is required when tab contents are activity
		// intents, as they are for every tab added below.
		tabHost.setup(getLocalActivityManager());
    
		Intent intent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, StartTabFragmentActivity.class);

		View m_view = createTabView(getString(R.string.start), res.getDrawable(R.drawable.tabbar_icon_start), 0, View.GONE);
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		TabSpec spec = tabHost.newTabSpec("Dashboard").setIndicator(m_view).setContent(intent);
		
		tabHost.addTab(spec);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, NewsTabFragmentAcitvity.class);
		m_view = createTabView(getString(R.string.news), res.getDrawable(R.drawable.tabbar_icon_news), 0, View.GONE);
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("News").setIndicator(m_view).setContent(intent);
		tabHost.addTab(spec);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, ImageGridFragmentActivity.class);
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		
		m_view = createTabView(getString(R.string.images), res.getDrawable(R.drawable.tabbar_icon_images), 0, View.GONE);
		spec = tabHost.newTabSpec("Images").setIndicator(m_view).setContent(intent);
		tabHost.addTab(spec);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, VideoGridFragmentActivity.class);
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		m_view = createTabView(getString(R.string.videos), res.getDrawable(R.drawable.tabbar_icon_videos), 0, View.GONE);
		spec = tabHost.newTabSpec("Videos").setIndicator(m_view).setContent(intent);
		tabHost.addTab(spec);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, PressTabFragmentAcitvity.class);
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		m_view = createTabView(getString(R.string.press), res.getDrawable(R.drawable.tabbar_icon_press), 0, View.GONE);
		spec = tabHost.newTabSpec("Press").setIndicator(m_view).setContent(intent);
		tabHost.addTab(spec);
    
		// Tab indices follow insertion order: 0 Start, 1 News, 2 Images, 3 Videos, 4 Press.
		// openNewsDetail, openNewsList and the touch listener all rely on News being index 1.
		tabHost.setCurrentTab(0);

		// Each indicator gets the shared touch listener. getChildTabViewAt returns null for an
		// index with no tab, so these five lines must track the number of tabs added above.
		tabHost.getTabWidget().getChildTabViewAt(0).setOnTouchListener(mTabOnClickListener);
		tabHost.getTabWidget().getChildTabViewAt(1).setOnTouchListener(mTabOnClickListener);
		tabHost.getTabWidget().getChildTabViewAt(2).setOnTouchListener(mTabOnClickListener);
		tabHost.getTabWidget().getChildTabViewAt(3).setOnTouchListener(mTabOnClickListener);
		tabHost.getTabWidget().getChildTabViewAt(4).setOnTouchListener(mTabOnClickListener);
	}
    
	/**
	 * Switching to tab 1 first makes the TabHost start the News activity if needed, so the lookup
	 * by its tag "News" finds it. The cast assumes that tab's activity is a
	 * NewsTabFragmentAcitvity.
	 */
	public void openNewsDetail(int articleId)
    {
    	tabHost.setCurrentTab(1);
    	((NewsTabFragmentAcitvity) this.getLocalActivityManager().getActivity("News")).openArticleDetialFragment(articleId);
    }
    
	/**
	 * Same tab switch and lookup as openNewsDetail, but it asks the News activity to show its
	 * article list instead of one article.
	 */
	public void openNewsList()
    {
    	tabHost.setCurrentTab(1);
		((NewsTabFragmentAcitvity) this.getLocalActivityManager().getActivity("News")).showNewsList();
    }
    
	/**
	 * Inflates one tab indicator from tabs_bg with the given icon and label.
	 */
	private View createTabView(final String text, Drawable drawable, int num, int visibility) {
	    View view = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
	    ImageView iv = (ImageView) view.findViewById(R.id.tabsIcon);
	    iv.setImageDrawable(drawable);
	    TextView tv =  (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}

	
	/**
	 * Builds the thumbnail fetcher once. Its size comes from a dimension resource,
	 * R.drawable.empty_photo shows while an image loads, and a memory-sized image cache backs it.
	 */
	private void createImageWorker(final ArrayList<Article> items)
	{
		// The ImageFetcher takes care of loading images into our ImageView children asynchronously

		final ImageCacheParams cacheParams = new ImageCacheParams(IMAGE_CACHE_DIR);
		// A tenth of the app memory class in bytes, computed in integer math left to right: with a
		// memory class of 32 this is 1024 * 1024 * 32 / 10 = 3355443.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 10;

    	mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

    	mImageWorker = new ImageFetcher(this, mImageThumbSize);
    	mImageWorker.setAdapter(createImageWorkerAdapter(items));
    	mImageWorker.setLoadingImage(R.drawable.empty_photo);
    	mImageWorker.setImageCache(new ImageCache(this, cacheParams));
	}

	/**
	 * Exposes articles to the image fetcher by position. getItem returns the thumbnail URL of the
	 * article's first image, or an empty string when the article has no images, and getSize is the
	 * list length. The anonymous class keeps a reference to items, so later changes to that list
	 * are seen.
	 */
	private ImageWorkerAdapter createImageWorkerAdapter(final ArrayList<Article> items)
	{
    	ImageWorkerAdapter iwa = new ImageWorkerAdapter()
    	{
			@Override
			public Object getItem(int num)
			{
				Article art = items.get(num);
				String urlThumbnail = "";
				
	    		if(art.imageList.size() > 0)
	    		{
	    			ImageModel img = art.imageList.get(0);
	    			urlThumbnail = img.urlThumbnail;
	    		}
				
				return urlThumbnail;
			}
			
			@Override
			public int getSize()
			{
				return items.size();
			}
		};
		return iwa;
	}
    
	
	/**
	 * A group click on position 0 returns right after the click sound because that group only
	 * expands. Other groups use groups[position] as the category, and child clicks use
	 * children[0][position]. The rest matches the filter category click: query, swap adapters,
	 * show the name as title, and hide the search bar and filters.
	 */
	private void handleCategoryListView(boolean isGroup, int position)
	{
		applicationEx.playSound(ApplicationEx.sound_click);
		String categoryName = null;
    	if(isGroup && position == 0 )
    	{
    		return;
    	}
    	else if(isGroup && position != 0 )
    	{
    		categoryName = CategoryExpendableListViewAdapter.groups[position];
    	}
    	else if(!isGroup)
    	{
    		categoryName = CategoryExpendableListViewAdapter.children[0][position];
    	}
    	
    	ArrayList<Article> searchList = getArticlesInCategory(categoryName);
    	
    	if(mImageWorker == null)
		{
			createImageWorker(searchList);
		}
		
		mImageWorker.setAdapter(createImageWorkerAdapter(searchList));
    	lv_search_result.setAdapter(new StartListViewAdapter(MainActivity.this, R.layout.lv_item_filter_category, searchList, mImageWorker));
    	tv_sidebar_title.setText(categoryName);
    	
    	ll_sidebar_title.setVisibility(View.VISIBLE); 
    	rl_search_bar.setVisibility(View.GONE);
    	lv_search_result.setVisibility(View.VISIBLE);
    	ll_sidebar_filters.setVisibility(View.GONE);
	}

	
	
	private LinearLayout ll_external_links;
	
	private ExternalLinkListAdapter el_adapter;
	
	private LinearLayout button_delete;
	private LinearLayout button_save;
	
	private EditText et_link;
	private EditText et_name;
	
	private ImageView iv_back_button;
	
	private LinearLayout ll_add_link_layout;
	private LinearLayout ll_sidebar_filters;
	
	private ImageView iv_search_clear;	
	private EditText et_searchbar_search;
	private LinearLayout ll_sidebar_title;
	private RelativeLayout rl_search_bar;
	private TextView tv_sidebar_title;
	
	/**
	 * Row id of the website being edited, or -1 while adding a new one. The footer and edit icon
	 * handlers set it, and save and delete read it.
	 */
	private int el_id;

	/**
	 * Each of these helpers opens its table manager, reads once and closes it before returning.
	 */
	private ArrayList<FilterCategory> getFilterCategoryList()
    {
    	FilterCategoryTableManager tm = new FilterCategoryTableManager(this);
    	ArrayList<FilterCategory> myList = tm.getAllRows();
    	tm.close();
    	return myList;
    }
    
    /**
     * The text goes to the article table as given, so an empty search box still runs a query with
     * an empty string.
     */
    private ArrayList<Article> searchArticles(String searchText)
    {
    	ArticleTableManager tm_article = new ArticleTableManager(this);
    	ArrayList<Article> searchList = tm_article.searchArticles(searchText);
    	tm_article.close();
    	return searchList;
    }
    
    private ArrayList<Article> getArticlesInCategory(String category)
    {
    	ArticleTableManager tm_article = new ArticleTableManager(this);
    	ArrayList<Article> searchList = tm_article.getCategoryArticles(category);
    	tm_article.close();
    	return searchList;
    }
    
    private ArrayList<ExternalLink> getExternalLinks()
    {
    	ExternalLinkManager tm_external_link = new ExternalLinkManager(this);
    	ArrayList<ExternalLink> myList = tm_external_link.getAllRows();
    	tm_external_link.close();
    	return myList;
    }

	/**
	 * Opening scrolls to x 0, where the menu sits, and closing scrolls to the menu's measured
	 * width so only the app pane shows. The overlay block appears while the sidebar is open, and
	 * the keyboard is hidden on close. menuOut flips at the end, so two calls return to the
	 * starting state.
	 */
	private void openOrCloseSidebar()
	{
		// The width is read before the visibility change below; it is only used on the closing
		// branch, when the menu has already been shown.
		int menuWidth = menu.getMeasuredWidth();

		// Ensure menu is visible
		menu.setVisibility(View.VISIBLE);						

		if (!menuOut)
		{
			// Scroll to 0 to reveal menu
			applicationEx.playSound(ApplicationEx.sound_sweepin);
			int left = 0; 
			hsv.smoothScrollTo(left, 0);
			
			ib_actionbar_filter.setSelected(true);
			overlay_block.setVisibility(View.VISIBLE);
		}
		else
		{
			// Scroll to menuWidth so menu isn't on screen.
			applicationEx.playSound(ApplicationEx.sound_sweepout);
			int left = menuWidth; 
			hsv.smoothScrollTo(left, 0);

			ib_actionbar_filter.setSelected(false);
			
			InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); // Hide the keyboard
			imm.hideSoftInputFromWindow(et_searchbar_search.getWindowToken(), 0);
			
			overlay_block.setVisibility(View.GONE);
		}
		menuOut = !menuOut;
	}

	/**
	 * The close animation hides the websites section when it ends. The open animation makes it
	 * visible as it starts, otherwise the slide-in would run on an invisible view. Both play the
	 * sweep-in sound.
	 */
	private void initAnimations()
	{
		anim_external_link_open = AnimationUtils.loadAnimation(this, R.anim.anim_external_link_open);
		anim_external_link_close = AnimationUtils.loadAnimation(this, R.anim.anim_external_link_close);
		anim_external_link_close.setAnimationListener(new Animation.AnimationListener()
		{        
        	public void onAnimationEnd(Animation anim)
        	{
				ll_external_links.setVisibility(View.INVISIBLE);
        	}

        	public void onAnimationRepeat(Animation animation) {}
        	public void onAnimationStart(Animation animation)
        	{
        		applicationEx.playSound(ApplicationEx.sound_sweepin);
        	}
        });
		anim_external_link_open.setAnimationListener(new Animation.AnimationListener()
		{        
        	public void onAnimationEnd(Animation anim) {}
        	public void onAnimationRepeat(Animation animation) {}
        	public void onAnimationStart(Animation animation)
        	{
        		applicationEx.playSound(ApplicationEx.sound_sweepin);
        		ll_external_links.setVisibility(View.VISIBLE);
        	}
        });
	}
	     
	/**
	 * Builds the settings popup once. It is focusable and outside-touchable, and dismissing it
	 * clears the settings button's selected state.
	 */
	private void initializePopupWindow()
	{
	     // Retrieve the LayoutInflater
	     final LayoutInflater inflater = LayoutInflater.from(this);

	     // Inflate a custom View using the layout popup_window.xml
	     final View popup_layout = inflater.inflate(R.layout.popup_window, null, false);

	     // Create a PopupWindow instance 
	     pw = new PopupWindow(popup_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT , true);
	     // A background drawable is set because older platform versions only dismiss a PopupWindow
	     // on an outside touch when it has one.
	     pw.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
	     pw.setOutsideTouchable(true);
	     pw.setOnDismissListener(new PopupWindow.OnDismissListener()
	     {
			public void onDismiss()
			{
				ib_actionbar_settings.setSelected(false);
			}
	     });
	     
	     TextView tv_update_since_last_use = (TextView)popup_layout.findViewById(R.id.tv_update_since_last_use);
	     // The update count is read once when the popup is built and is not refreshed when the
	     // popup is reopened.
	     tv_update_since_last_use.setText(String.valueOf(applicationEx.getUpdateNum())); 

	     SeekBar sb_brightness = (SeekBar)popup_layout.findViewById(R.id.sb_brightness);
	     brightness = applicationEx.readBrightnessFromSharedPreferences();
	     // Slider progress is brightness times 100 minus 20, and the listener inverts that as
	     // (progress + 20) / 100, so progress 0 means 0.2. With brightness 0.6 the progress is 40,
	     // and progress 40 maps back to 0.6.
	     int brightnessProgress = (int) (brightness * 100) - 20;
	     sb_brightness.setProgress(brightnessProgress);
	     sb_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		     {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
					{
					applicationEx.saveBrightnessToSharedPreferences(brightness);
					}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
					// Brightness applies live on every change but is saved only when the thumb is
					// released, so a drag writes preferences once.
					brightness = (progress + 20) / 100f;
					setBrightness(brightness);
					}
		     });
	     
	     SeekBar sb_fontsize = (SeekBar)popup_layout.findViewById(R.id.sb_fontsize);
	     fontsize  = applicationEx.readFontSizeFromSharedPreferences();
	     // Font size maps to progress as size minus 11: size 16 gives progress 5, and progress 0
	     // gives 11. Unlike brightness, a change is saved and sent to the registered listener only
	     // when the thumb is released.
	     sb_fontsize.setProgress(fontsize - 11);
	     sb_fontsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		     {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					applicationEx.saveFontSizeToSharedPreferences(fontsize);
					if(mOnFontSizeChange != null)
					{
						mOnFontSizeChange.onChange(fontsize);
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
					fontsize  = progress + 11;
					}
		     });
	     
	     tb_setting_fb = (ImageView)popup_layout.findViewById(R.id.tb_setting_fb);
	     // The toggles show the stored login flags when the popup is built, and the settings click
	     // handler re-reads them each time the popup opens.
	     if(applicationEx.readFacebookFromSharedPreferences())
	     {
	    	 tb_setting_fb.setSelected(true);
	     }
	     else
	     {
	    	 tb_setting_fb.setSelected(false);
	     }
	     tb_setting_fb.setOnClickListener( this );
	     mTwitterSetting  = (ImageView)popup_layout.findViewById(R.id.tb_setting_twitter);
	     if(applicationEx.readFacebookFromSharedPreferences())
	     {
	    	 mTwitterSetting.setSelected(true);
	     }
	     else
	     {
	    	 mTwitterSetting.setSelected(false);
	     }
	     mTwitterSetting.setOnClickListener( this );

	     ToggleButton tb_setting_sounds  = (ToggleButton)popup_layout.findViewById(R.id.tb_setting_sounds);
	     tb_setting_sounds.setChecked(applicationEx.readSoundsFromSharedPreferences());
	     tb_setting_sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		     {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Sound is switched on before its confirmation sound plays, and switched off
					// only after its sound plays.
					if(isChecked)
					{
						applicationEx.setSoundon(true);
						applicationEx.playSound(ApplicationEx.sound_switchon);
					}
					else
					{
						applicationEx.playSound(ApplicationEx.sound_switchoff);
						applicationEx.setSoundon(false);
					}
				}
		     });
	}
	
	/**
	 * Builds the share popup with Facebook, Twitter and email rows, all routed to onClick. As with
	 * the settings popup, an outside tap dismisses it, and dismissal clears the share button's
	 * selected state.
	 */
	private void initializeSharePopupWindow()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View popup_layout = inflater.inflate(R.layout.popup_share_window, null, false);
		mShareFBLayout = (RelativeLayout) popup_layout.findViewById(R.id.share_facebook_layout);
		mShareFBLayout.setOnClickListener(this);
		mShareTwitterLayout = (RelativeLayout) popup_layout.findViewById(R.id.share_twitter_layout);
		mShareTwitterLayout.setOnClickListener(this);
		mShareEmailLayout = (RelativeLayout) popup_layout.findViewById(R.id.share_email_layout);
		mShareEmailLayout.setOnClickListener(this);
		mShareWindow = new PopupWindow(popup_layout,  LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT , true);
		mShareWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		mShareWindow.setOutsideTouchable(true);

		mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
	     {
			public void onDismiss()
			{
				mShareBtn.setSelected(false);
			}
	     });
		
	}
    
	/**
	 * Static setter; a later call replaces the earlier listener, and passing null stops
	 * notifications.
	 */
	public static void setOnFontSizeChnangeListener(OnFontSizeChange listener)
	{
		mOnFontSizeChange = listener;
	}
	
	/**
	 * screenBrightness on the window attributes takes 0 to 1 and overrides brightness for this
	 * window only, leaving the system setting as it is.
	 */
	private void setBrightness(float brightness)
	{
		LayoutParams layoutParams = getWindow().getAttributes(); 
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
	}
	
	public static void setOnFBLonginChnangeListener(OnFBLoginChange listener)
	{
		mOnFBLoginChange  = listener;
	}
	
    /**
     * Toggles the sidebar on click.
     */
    class ClickListenerForScrolling implements OnClickListener
    {
        HorizontalScrollView scrollView;
        View menu;
        
        public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu)
        {
            this.scrollView = scrollView;
            this.menu = menu;
        }

        @Override
        public void onClick(View v)
        {
            openOrCloseSidebar();
        }
    }

	/**
	 * One handler for the sidebar buttons, section headers, action bar buttons and popup rows,
	 * chosen by view id. Screen width is measured on every click because both popups place
	 * themselves from it.
	 */
	@Override
	public void onClick(View v)
	{
		InputMethodManager imm;
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screen_width = displaymetrics.widthPixels;
        switch(v.getId())
    	{
	    	case R.id.button_save:
			{
	    		String ss_link = et_link.getText().toString().trim();
	    		String ss_name = et_name.getText().toString().trim();

	    		if(!ss_link.contains("http://") && !ss_link.contains("https://"))
	    			ss_link = "http://" + ss_link;

	    		ExternalLink el = new ExternalLink();
	    		el.id = el_id;
	    		el.link = ss_link;
	    		el.name = ss_name;
	    		

	    		ExternalLinkManager tm_external_link = new ExternalLinkManager(this);
	    		
	    		if(el_id == -1)
	    			tm_external_link.addRow(el);
	    		else
	    			tm_external_link.updateRow(el);
	    		
	    		// The adapter is refreshed from a new read of the table before the manager is
	    		// closed, so the list shows the saved row at once.
	    		el_adapter.updateItems(tm_external_link.getAllRows());
	    		
	    		tm_external_link.close();
	    		
	    		ll_sidebar_filters.setVisibility(View.VISIBLE);
	    		ll_add_link_layout.setVisibility(View.GONE);
	    		
	    		et_link.setText("");
	    		et_name.setText("");
				imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); // Hide the keyboard
				imm.hideSoftInputFromWindow(et_link.getWindowToken(), 0);
				
		    	// backFromEdit returns the sidebar to its search state and plays the click sound.
		    	backFromEdit();
		    	break;
			}
	    	case R.id.button_delete:
			{	    		
	    		ExternalLinkManager tm_external_link = new ExternalLinkManager(this);	    		
	    		// Deletes the row whose id is held in el_id, the one picked through the edit icon.
	    		tm_external_link.deleteRow(el_id);	    		
	    		el_adapter.updateItems(tm_external_link.getAllRows());	    		
	    		tm_external_link.close();
	    		
	    		ll_sidebar_filters.setVisibility(View.VISIBLE);
	    		ll_add_link_layout.setVisibility(View.GONE);
	    			    		
	    		et_link.setText("");
	    		et_name.setText("");
				imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); // Hide the keyboard
				imm.hideSoftInputFromWindow(et_link.getWindowToken(), 0);
				
		    	backFromEdit();
		    	break;
			}
	    	// The top section header collapses the websites section and the bottom one expands it.
	    	// The categories header collapses it only while it is visible, so no second close
	    	// animation starts on a hidden section.
	    	case R.id.tv_external_link_section:
			{
	    		ll_external_links.startAnimation(anim_external_link_close);
	    		break;
			}
	    	case R.id.tv_external_link_section_bottom:
			{
	    		ll_external_links.startAnimation(anim_external_link_open);
	    		break;
			}
	    	case R.id.tv_categories_section:
			{
	    		if(ll_external_links.getVisibility() == View.VISIBLE)
				{
					ll_external_links.startAnimation(anim_external_link_close);
				}
	    		break;
			}
	    	case R.id.iv_back_button:
			{
				imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); // Hide the keyboard
				imm.hideSoftInputFromWindow(et_link.getWindowToken(), 0);
				
	    		backFromEdit();
	    		break;
			}
	    	case R.id.ib_actionbar_settings:
			{
	    		ib_actionbar_settings.setSelected(true);
	    		applicationEx.playSound(ApplicationEx.sound_click);	    		
	    		
	    		// x defaults to 20 pixels, and only screen widths of exactly 800 and 720 compute
	    		// it from the button's left edge. On an 800-wide screen with the button at 700, x
	    		// is (800 - 700) * 1.2 = 120; on a 720-wide screen with the button at 620, it is
	    		// (720 - 620) / 2 = 50. y is the button's bottom plus 2 pixels.
	    		int xAsix = 20;
	    		int[] loc = new int[2];
	    		ib_actionbar_settings.getLocationOnScreen(loc);
	    		
	    		if(screen_width == 800){
	    			xAsix = (int)((screen_width-loc[0]) * 1.2);
	    		}else if(screen_width == 720){
	    			xAsix = (screen_width-loc[0])/2;
	    		}
	    		int yAsix = loc[1] + ib_actionbar_settings.getHeight() + 2;
	    		// Shown against the content view with top-left gravity, so x and y are offsets
	    		// from the window's top-left corner.
	    		pw.showAtLocation((View) this.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, xAsix, yAsix);
				Log.d("sdf","tb_setting_fb:"+applicationEx.readFacebookFromSharedPreferences());
				// The login toggles are re-read from preferences on every open, since the share
				// dialogs can change the stored flags while the popup is closed.
				if(applicationEx.readFacebookFromSharedPreferences())
			     {
			    	 tb_setting_fb.setSelected(true);
			     }
			     else
			     {
			    	 tb_setting_fb.setSelected(false);
			     }
				Log.d("sdf","twitter:"+applicationEx.readTwitterFromSharedPreferences());
			     if(applicationEx.readTwitterFromSharedPreferences())
			     {
			    	 mTwitterSetting.setSelected(true);
			     }
			     else
			     {
			    	 mTwitterSetting.setSelected(false);
			     }
	     
	    		break;
			}
	    	case R.id.ib_actionbar_share:
			{

	    		mShareBtn.setSelected(true);
	    		applicationEx.playSound(ApplicationEx.sound_click);
	    		// Same placement rule as the settings popup, measured from the share button.
	    		int xAsix = 20;
	    		int yAsix = 0;
	    		int[] loc = new int[2];
	    		mShareBtn.getLocationOnScreen(loc);
	    		
	    		if(screen_width == 800){
	    			xAsix = (int)((screen_width-loc[0]) * 1.2);
	    		}else if(screen_width == 720){
	    			xAsix = (screen_width-loc[0])/2;
	    		}
	    		yAsix = loc[1] + mShareBtn.getHeight() + 2;
	    		mShareWindow.showAtLocation((View) this.getWindow().getDecorView().findViewById(android.R.id.content),
	    				Gravity.LEFT | Gravity.TOP, xAsix, yAsix);
	    		break;
			}
	    	case R.id.share_facebook_layout:
			{
	    		applicationEx.playSound(ApplicationEx.sound_click);
	    		handleFBComment();
	    		break;
			}
	    	case R.id.share_twitter_layout:
			{
	    		applicationEx.playSound(ApplicationEx.sound_click);
	    		handleTwitterComment(true);
	    		break;
			}
	    		
	    	case R.id.share_email_layout:
			{
	    		applicationEx.playSound(ApplicationEx.sound_click);
	    		handleEmailComment();
	    		break;
			}
	    	case R.id.tb_setting_fb:
			{
	    		// A selected toggle logs out: the flag is cleared, Facebook cookies are expired,
	    		// the toggle is cleared and the listener is told. Otherwise the handler checks the
	    		// Internet permission and opens the login dialog, and only onComplete marks the
	    		// user logged in; the other callbacks leave the toggle off.
	    		if(tb_setting_fb.isSelected())
	    		{
	    			applicationEx.playSound(ApplicationEx.sound_switchoff);
	    			applicationEx.saveFacebookToSharedPreferences(false);
	    			handleFBLogout();
	    			tb_setting_fb.setSelected(false);
	    			if(mOnFBLoginChange != null)
	    			{
	    				mOnFBLoginChange.onChange();
	    			}
	    			break;
	    		}

	    		if (checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
    			{
    				FacebookUtil.showAlert(MainActivity.this, "Error",
    						"Application requires permission to access the Internet");
    				break;
    			}

    			applicationEx.playSound(ApplicationEx.sound_switchon);
    			
	    		new FbDialog(this, new DialogListener() {
					
					@Override
					public void onRestore() {
						
					}
					
					@Override
					public void onFacebookError(FacebookError e) {
					}
					
					@Override
					public void onError(DialogError e) {
					}
					
					@Override
					public void onComplete(Bundle values) {
						
						applicationEx.saveFacebookToSharedPreferences(true);
						tb_setting_fb.setSelected(true);
						if(mOnFBLoginChange!= null)
		    			{
							mOnFBLoginChange.onChange();
		    			}
					}
					
					@Override
					public void onCancel() {
						
						
					}
				}).show();
	    		break;
			}
	    	case R.id.tb_setting_twitter:
			{
	    		applicationEx.playSound(ApplicationEx.sound_click);
	    		// A selected toggle logs out by clearing the flag, appending an expires attribute
	    		// to the stored Twitter cookie values and removing session cookies. An unselected
	    		// toggle opens the Twitter dialog in non-post mode, whose complete or login
	    		// callback selects it.
	    		if(mTwitterSetting.isSelected())
	    		{
	    			applicationEx.saveTwitterToSharedPreferences(false);
	    			
	    			 CookieSyncManager cookieSyncManager0 = CookieSyncManager
                     		.createInstance(MainActivity.this);
	    			 CookieManager.getInstance().setCookie("api.twitter.com",CookieManager.getInstance().getCookie("api.twitter.com")+"; expires=Thu, 01 Jan 1970 00:00:00 GMT");
	    			 CookieManager.getInstance().removeSessionCookie();
	    			 cookieSyncManager0.sync();
    	             CookieSyncManager cookieSyncManager = CookieSyncManager
                         		.createInstance(MainActivity.this);
	    			CookieManager.getInstance().setCookie(".twitter.com", CookieManager.getInstance().getCookie(".twitter.com")+"; expires=Thu, 01 Jan 1970 00:00:00 GMT");
	    			cookieSyncManager.sync();
	    			Log.d("sdf","twitter:"+(CookieManager.getInstance().getCookie(".twitter.com") != null));
	    			Log.d("sdf","twitter:"+(CookieManager.getInstance().getCookie("api.twitter.com") != null));
	    			mTwitterSetting.setSelected(false);	    			
	    			break;
	    		}
	    		else
	    		{
	    			handleTwitterComment(false);
	    		}
	    		break;
			}
    	}
	}
        
	/**
	 * Returns the sidebar to its initial search state: title hidden, search bar and filters shown,
	 * results and edit form hidden, then a click sound.
	 */
	private void backFromEdit()
	{
		ll_sidebar_title.setVisibility(View.GONE); 
    	rl_search_bar.setVisibility(View.VISIBLE);
    	ll_sidebar_filters.setVisibility(View.VISIBLE); 
    	lv_search_result.setVisibility(View.GONE);
    	ll_add_link_layout.setVisibility(View.GONE);
    	
    	applicationEx.playSound(ApplicationEx.sound_click);
	}
	
	/**
	 * Expires Facebook web cookies by appending an expires attribute to their current values and
	 * syncing. Which cookie names are touched depends on whether the version number stored in
	 * preferences is at least 14.
	 */
	private void handleFBLogout()
	{
		Log.d("sdf","facebook:"+applicationEx.readAndroidVersionFromSharedPreferences());
		 if(applicationEx.readAndroidVersionFromSharedPreferences() >=14)
	    	{
		        CookieSyncManager cookieSyncManager0 = CookieSyncManager
                        .createInstance(MainActivity.this);
	             cookieSyncManager0.sync();
	            CookieManager.getInstance().setCookie("m.facebook.com", CookieManager.getInstance().getCookie("m.facebook.com")+"; expires=Thu, 01 Jan 1970 00:00:00 GMT");
	            Log.d("sdf","facebook:"+(CookieManager.getInstance().getCookie(".facebook.com") != null));
	            
	             CookieSyncManager cookieSyncManager = CookieSyncManager
                         .createInstance(MainActivity.this);
	             
	             cookieSyncManager.sync();
	             CookieManager.getInstance().setCookie(".facebook.com", CookieManager.getInstance().getCookie(".facebook.com")+"; expires=Thu, 01 Jan 1970 00:00:00 GMT");
	             Log.d("sdf","facebook:"+(CookieManager.getInstance().getCookie(".facebook.com") != null));	             
	    	}
	    	else
	    	{
	    		CookieSyncManager cookieSyncManager0 = CookieSyncManager
	                    .createInstance(MainActivity.this);
	         cookieSyncManager0.sync();
	         CookieManager.getInstance().setCookie("m.facebook.com", CookieManager.getInstance().getCookie(".facebook.com")+"; expires=Thu, 01 Jan 1970 00:00:00 GMT");
	         Log.d("sdf","facebook:"+(CookieManager.getInstance().getCookie(".facebook.com") != null));
	         
	         CookieSyncManager cookieSyncManager = CookieSyncManager
                     .createInstance(MainActivity.this);
	         cookieSyncManager.sync();
	         CookieManager.getInstance().setCookie("facebook.com", CookieManager.getInstance().getCookie("m.facebook.com")+"; expires=Thu, 01 Jan 1970 00:00:00 GMT");
	         Log.d("sdf","facebook:"+(CookieManager.getInstance().getCookie("facebook.com") != null));
	    	}
	}
	
	/**
	 * Shows an alert when the Internet permission is missing, otherwise opens FbCommentDialog for
	 * the article link stored in preferences. Both onComplete and onRestore store the Facebook
	 * flag and notify the listener, but only onRestore also selects the settings toggle.
	 */
	private void handleFBComment()
	{
		
		if (checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
		{
			FacebookUtil.showAlert(MainActivity.this, "Error",
					"Application requires permission to access the Internet");
		}
		else
		{
			
			String mArticleUrl = applicationEx.readLinkSharedPreferences();
        	final FbCommentDialog mCommentDialog = new FbCommentDialog(this,mArticleUrl,
        			 new DialogListener() {
				         @Override
				         public void onComplete(Bundle values) {
				        	 applicationEx.saveFacebookToSharedPreferences(true);
				        	 
				        	 if(mOnFBLoginChange!= null)
			    			{
								mOnFBLoginChange.onChange();
			    			}
				         }
				
				         @Override
				         public void onFacebookError(FacebookError error) {
				        	 
				         }
				
				         @Override
				         public void onError(DialogError e) {}
				
				         @Override
				         public void onCancel() {
				        	 
				         }

						@Override
						public void onRestore()
						{
							applicationEx.saveFacebookToSharedPreferences(true);
							tb_setting_fb.setSelected(true);
							if(mOnFBLoginChange!= null)
			    			{
								mOnFBLoginChange.onChange();
			    			}
						}
	        		});
        	mCommentDialog.show();
		}
	}
	
	/**
	 * Opens the Twitter dialog with the stored article link and title; isPost is true from the
	 * share popup and false from the settings toggle. Without the Internet permission nothing
	 * happens and no alert is shown. Both completion and login store the Twitter flag and select
	 * the toggle.
	 */
	private void handleTwitterComment(final boolean isPost)
	{
		if (checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)
		{	
			String mArticleUrl = applicationEx.readLinkSharedPreferences();
			String mArticleTitle = applicationEx.readTitleSharedPreferences();
        	TwitterShareDialog mCommentDialog = new TwitterShareDialog(this,isPost,mArticleUrl,mArticleTitle,
					        			 new TwitterShareDialog.DialogListener() {
									         @Override
									         public void onComplete(Bundle values) {
									        	 Log.d("sdf","twitter complete");
									        	 applicationEx.saveTwitterToSharedPreferences(true);
									        	 mTwitterSetting.setSelected(true);
									         }
									
									         @Override
									         public void onError(DialogError e) {

									         }
									
									         @Override
									         public void onCancel() {

									         }

											@Override
											public void onLogin()
											{
												applicationEx.saveTwitterToSharedPreferences(true);
									        	mTwitterSetting.setSelected(true);
											}
	        							});
        	mCommentDialog.show();
		}
	}
	
	/**
	 * Tries a mailto intent with an empty recipient, the article title as subject, and the title
	 * followed directly by the link as body, both URI-encoded. If starting it throws, for example
	 * when no app handles mailto, it falls back to an ACTION_SEND intent with the same subject and
	 * body.
	 */
	private void handleEmailComment()
	{
		String recepientEmail = "";// recepient 
		String mArticleUrl = applicationEx.readLinkSharedPreferences();
		String mArticleTitle = applicationEx.readTitleSharedPreferences();
		try
		{
			Intent intent = new Intent(Intent.ACTION_SENDTO);
		    intent.setData(Uri.parse("mailto:" + recepientEmail + "?subject=" + Uri.encode(mArticleTitle) + "&body=" + Uri.encode(mArticleTitle + mArticleUrl)));
		    startActivity(intent);
		}
		catch(Exception e)
		{
			Intent i = newEmailIntent(this, mArticleTitle, mArticleTitle + mArticleUrl);
    	    startActivity(i);
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent whose message/rfc822 type limits matches to apps that accept
	 * email messages.
	 */
	public static Intent newEmailIntent(Context context, String subject, String body)
	{
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_TEXT, body);
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.setType("message/rfc822");
	    return intent;
	}
	
	/**
	 * Called by the article view: shows the share controls and title in place of the logo, and
	 * onClose below reverses it.
	 */
	@Override
	public void onOpen() {
		
		mShareLinearLayout.setVisibility(View.VISIBLE);
		mActionBarLogo.setVisibility(View.GONE);
		mActionBarTitle.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClose() {
		
		mShareLinearLayout.setVisibility(View.GONE);
		mActionBarLogo.setVisibility(View.VISIBLE);
		mActionBarTitle.setVisibility(View.GONE);
	}
	
	public interface OnFontSizeChange
	{
		public void onChange(int size);
	}
	
	public interface OnFBLoginChange
	{
		public void onChange();
	}
	
	/**
	 * Called by the news tab to toggle the sidebar the same way the filter icon does.
	 */
	@Override
	public void onSideOpenOrClose() {
		
		openOrCloseSidebar();
	}
	
	/**
	 * Called by the news tab; finishing this ActivityGroup also destroys the tab activities its
	 * local activity manager hosts.
	 */
	@Override
	public void onExitApp() {
		
		finish();
		
	}
}
