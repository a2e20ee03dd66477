/*
 * Shows a full-screen, swipeable gallery of large images, taken either from one article (when an
 * article id is passed) or from every row of the image gallery table. onCreate fills myList first,
 * because the image-worker adapter, the pager adapter and the page listener all index into it. The
 * ImageFetcher is sized by the longest screen side and is shared with the page fragments through
 * getImageWorker. Changing page updates the "n of total" label and title and hides the top and
 * bottom bars, onImageClick toggles them, and an opened pair closes by itself six seconds after
 * its open animation ends. The download button forwards to the listener set with
 * setOnImageSaveListener, and onDestroy clears the image caches.
 */
package com.garvivik.newsroom.android.imagepages;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.database.ImageTableManager;
import com.garvivik.newsroom.android.imageloader.DiskLruCache;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.ImageModel;

import java.util.ArrayList;

/**
 * FragmentActivity that pages through {@link ImageDetailFragment}s,
 * each of them displaying a single image full screen.
 */
public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Subdirectory name passed to ImageCache.findOrCreateCache for the images loaded on this
	 * screen.
	 */
	private static final String IMAGE_CACHE_DIR = "images";	//cache directory to save pictures
    /**
     * Intent extra key for the zero-based index of the image to show first; when absent the value
     * read is -1 and the pager stays on its first page.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Intent extra key for the article whose images are shown; when absent, all rows of the image
     * gallery table are shown instead.
     */
    public static final String ARTICLE_ID = "article_id";
    
    private ImagePagerAdapter mAdapter;
    /**
     * Holds an ImageFetcher, created in onCreate and handed out to the page fragments by
     * getImageWorker.
     */
    private ImageResizer mImageWorker;
    private ViewPager mPager;
    private TextView mImagePosition, mImageTitle;
    private ImageView mCloseBtn, mDownloadBtn;
    private int extraCurrentItem;//intent parameter to indicate the passage on the item to display
    
    private RelativeLayout rl_top,rl_down;	// buttons container
    /**
     * Starts true even when no open animation has run, so the first page change or tap plays the
     * close animations.
     */
    private boolean isOpen =true; 		//check if buttons is open or closed
    
    private int mSelectedArticleId;
    private Animation anim_top_open, anim_top_close,
					  anim_down_open, anim_down_close; //buttons animinations
    /**
     * Images in page order; set once in onCreate before any adapter or listener reads it.
     */
    private ArrayList<ImageModel> myList;
    
    
    
    private ApplicationEx applicationEx;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        //initializing 
        applicationEx = (ApplicationEx)getApplication();//used for setting sounds
        
        
        // -1 is the default when the extra is missing and means "no article".
        mSelectedArticleId = getIntent().getIntExtra(ARTICLE_ID, -1);	// article id if we start the class from gallery fragment
        
        if(mSelectedArticleId != -1)	//checking if we come from the gallery fragment or any other
        	getArticleFromDB();
        else{
        	ImageTableManager tm = new ImageTableManager(this);	// we didnt come from gallery fragment.
        	myList = tm.getAllRowsImageGallery();				//images list used throughout the activity
        	tm.close();
        }

        // Fetch screen height and width, to use as our max size when loading images as this
        // activity runs full screen
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;
        // Example: a 720x1280 screen gives 1280 in either orientation, and that value is passed as
        // the image size to the fetcher.
        final int longest = (height > width ? height : width);
        
        
        // The longest screen side is used as the image size
        mImageWorker = new ImageFetcher(this, longest);
        // The adapter maps each position to that image's urlLarge, so the large version is what
        // gets fetched.
        mImageWorker.setAdapter(imageWorkerUrlsAdapter);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(
        		this, IMAGE_CACHE_DIR));
        // Fade-in is turned off for images in this pager.
        mImageWorker.setImageFadeIn(false);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_down = (RelativeLayout) findViewById(R.id.rl_down);
        mDownloadBtn = (ImageView)findViewById(R.id.iv_image_download);
        mDownloadBtn.setOnClickListener(this);
        mImagePosition =(TextView) findViewById(R.id.tv_image_position);
        mImageTitle = (TextView) findViewById(R.id.tv_image_title);
        mCloseBtn = (ImageView) findViewById(R.id.iv_image_close);
        mCloseBtn.setOnClickListener(this);
        
        
        
        // Set up ViewPager and backing adapter
        initAnimations();
        // The page count is fixed here from myList's size; mSize is final, so later changes to
        // myList do not change the number of pages.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
        
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // getDimension returns pixels as a float; the cast drops the fraction.
        int dim = (int) getResources().getDimension(R.dimen.image_detail_pager_margin);
        mPager.setPageMargin(dim);
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Example: selecting position 2 in a list of 5 images shows "3 of 5".
				onSetImageParams((position+1)+ " of " + myList.size(), 
						myList.get(position).imageTitle);
				
				// A swipe hides the bars if they are shown, leaving the new image unobstructed.
				if(isOpen) {
					rl_top.startAnimation(anim_top_close);
					rl_down.startAnimation(anim_down_close);
					isOpen = false;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
        // Set up activity to go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if (extraCurrentItem != -1) {
        	// The labels are set directly here, and the bars are then opened, which starts the
        	// six-second auto-hide through the anim_top_open listener.
        	mPager.setCurrentItem(extraCurrentItem);
        	ImageModel item = myList.get(extraCurrentItem);
        	onSetImageParams((extraCurrentItem+1)+ " of " + myList.size(), 
        										item.imageTitle);
        	rl_top.startAnimation(anim_top_open);
			rl_down.startAnimation(anim_down_open);
			isOpen = true;
        }
        
        
    }

    /**
     * Reads the article by mSelectedArticleId and uses its image list as myList; the cast throws
     * ClassCastException if imageList is some other List type.
     */
    private void getArticleFromDB() {
    	ArticleTableManager tm = new ArticleTableManager(this);
		Article mSelectedArticle = tm.getArticleById(mSelectedArticleId);
		myList = (ArrayList<ImageModel>) mSelectedArticle.imageList;
		tm.close();
	}

	/**
	 * Tells the image worker what to load: the large URL of the image at each index in myList, and
	 * the number of images.
	 */
	public ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
		
		@Override
		public Object getItem(int position) {
			ImageModel img = myList.get(position);
			
			return img.urlLarge;
		}
		
		@Override
		public int getSize() {
			
			return myList.size();
		}
	};
    
    @Override
    public void onDestroy() {
        ImageCache cache = mImageWorker.getImageCache();
        // Caches are cleared only when one was set on the worker.
        if(cache != null){
        	mImageWorker.getImageCache().clearCaches();
        	// Also asks DiskLruCache to clear the cache named "http".
        	DiskLruCache.clearCache(this, "http");  
        }
        
        super.onDestroy();
    }

    /**
     * Builds one ImageDetailFragment per page on demand; as a FragmentStatePagerAdapter it removes
     * fragments whose pages leave the kept range and saves their state.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
        	ImageModel item = myList.get(position);
            // Each fragment gets its position, its image title and the total page count.
            return ImageDetailFragment.newInstance(position, item.imageTitle, getCount());
        }
        
        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Any pending image load for the page is cancelled before the base class removes the
			// fragment.
			ImageDetailFragment fragment = (ImageDetailFragment) object;
	        fragment.cancelWork();
	        super.destroyItem(container, position, object);
		}
    }

	/**
     * Called by the ViewPager child fragments to load images via the one ImageWorker
     */
    public ImageWorker getImageWorker() {
        return mImageWorker;
    }
    
    /**
     * Loads the four bar animations and ties them to an auto-hide timer. When the top open
     * animation ends, a runnable is posted for 6000 ms that closes both bars if they are still
     * open. When the top close animation starts, that pending runnable is removed, so a tap or a
     * swipe that closes the bars cancels the timer. Only the top animations carry listeners; the
     * bottom bar follows because both bars are always started together.
     */
    private void initAnimations() {
        final Handler myHandler = new Handler();
        final Runnable myRunnable = new Runnable(){
            @Override
            public void run() {  
                if(isOpen) {
					rl_top.startAnimation(anim_top_close);
					rl_down.startAnimation(anim_down_close);
					isOpen = false;
				}
            }
        };

        anim_top_open = AnimationUtils.loadAnimation(this, R.anim.anim_top_open);
        anim_top_close = AnimationUtils.loadAnimation(this, R.anim.anim_top_lose);
        anim_down_open = AnimationUtils.loadAnimation(this, R.anim.anim_down_open);
        anim_down_close = AnimationUtils.loadAnimation(this, R.anim.anim_down_close);
        
    	// setFillAfter keeps each bar at the end state of its animation instead of snapping back
    	// to its layout position.
    	anim_top_open.setFillAfter(true);
    	anim_top_close.setFillAfter(true);
    	anim_down_open.setFillAfter(true);
    	anim_down_close.setFillAfter(true);
        
        anim_top_open.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: after a tap opens the bars, they close about six seconds after the open
				// animation finishes unless something closed them earlier.
				myHandler.postDelayed(myRunnable, 6000);
			}
		});
        
        anim_top_close.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Cancels a pending auto-hide so it cannot fire after the bars have already
				// started closing.
				myHandler.removeCallbacks(myRunnable);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
        
    
    }
    
    /**
     * Callback for the download button; onSaved runs on each tap of that button.
     */
    public interface OnImageSaveListener{
    	void onSaved();
    }

    private OnImageSaveListener mOnImageSaveListener;
	@Override
	public void onClick(View v) {
		// Both buttons play the click sound before acting.
		switch (v.getId()){
		case R.id.iv_image_download:
			applicationEx.playSound(ApplicationEx.sound_click);
			// Calls whatever listener was last passed to setOnImageSaveListener.
			mOnImageSaveListener.onSaved();
			break;
		case R.id.iv_image_close:
			applicationEx.playSound(ApplicationEx.sound_click);
			finish();
			break;
		}
	}
	
	/**
	 * Receives text already formatted as "n of total" from onCreate and the page listener.
	 */
	public void onSetImageParams(String position, String title) {
		mImagePosition.setText(position);
		mImageTitle.setText(title);
	}
	
	/**
	 * Toggles both bars together; opening plays anim_top_open, whose end restarts the six-second
	 * auto-hide.
	 */
	public void onImageClick() {
		
		if(isOpen){
			rl_top.startAnimation(anim_top_close);
			rl_down.startAnimation(anim_down_close);
			isOpen = false;
		}else{
			rl_top.startAnimation(anim_top_open);
			rl_down.startAnimation(anim_down_open);
			isOpen = true;
		}
	}
	    
    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setOnImageSaveListener(OnImageSaveListener onImageSaveListener){
    	this.mOnImageSaveListener = onImageSaveListener;
    }
}
