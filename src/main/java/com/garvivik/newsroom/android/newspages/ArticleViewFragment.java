/*
 * Loads one article from the database in onCreate, then builds its view. The view holds the
 * content in a WebView at the saved font size, a pager of the article's pictures fed by an
 * ImageFetcher, one row per related link, like and comment counts fetched in the background, and
 * the Facebook comment page. Each resume saves the article's link and title for sharing, hands
 * MainActivity this fragment's font and login listeners and tells the static share-window listener
 * to open; each pause tells it to close. Both listeners need the web views that onCreateView
 * assigns.
 */
package com.garvivik.newsroom.android.newspages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.WebViewActivity;
import com.garvivik.newsroom.android.adapters.ArticleTopViewPagerAdapter;
import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.imagepages.ImageDetailActivity;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.RelatedLink;
import com.garvivik.newsroom.android.utils.DateTimeUtils;

import java.net.URLEncoder;

/**
 * Shows the article whose id the arguments carry under "SELECTED_ARTICLE_ID": its images, title,
 * date, content, related links, share and comment numbers and Facebook comments. While shown it is
 * the article that the share buttons share.
 */
public class ArticleViewFragment extends Fragment
{
	private static final String IMAGE_CACHE_DIR = "images";
	private static final String COMMENTS_URL = "https://m.facebook.com/plugins/comments.php?href=";

	/**
	 * Static, so one listener serves every article fragment; it may stay null, which onResume and
	 * onPause check.
	 */
	private static OnShareWindowPopupListener mOnShareWindowPopupListener;

	private ApplicationEx applicationEx;
	private Article mArticle;
	private ImageResizer mArticleImageWorker;
	private WebView mContentWebView;
	private WebView mCommentWebView;
	private ViewPager mViewPager;

	public static void setOnShareWindowPopupListener(OnShareWindowPopupListener listener)
	{
		mOnShareWindowPopupListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		applicationEx = (ApplicationEx) getActivity().getApplication();
		ArticleTableManager tm = new ArticleTableManager(getActivity());
		// The arguments must carry this int; the article is read once here and used for the
		// fragment's whole life.
		mArticle = tm.getArticleById(getArguments().getInt("SELECTED_ARTICLE_ID"));
		tm.close();

		// Pictures are requested at the screen's width in pixels, unlike the grids' fixed
		// thumbnail size.
		mArticleImageWorker = new ImageFetcher(getActivity(), getResources().getDisplayMetrics().widthPixels);
		mArticleImageWorker.setAdapter(new ImageWorker.ImageWorkerAdapter()
		{
			@Override
			public Object getItem(int num)
			{
				// Positions index the article's own picture list, the same list that the top pager
				// and the picture count use.
				return mArticle.imageList.get(num).urlMedium;
			}

			@Override
			public int getSize()
			{
				return mArticle.imageList.size();
			}
		});
		mArticleImageWorker.setLoadingImage(R.drawable.empty_photo);
		// A cache of its own, "images", kept apart from the grids' "thumbs".
		mArticleImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), IMAGE_CACHE_DIR));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.article_activity_layout, container, false);
		// Holding focus brings the keys, back among them, to this tab's window wherever the article
		// was opened from (the sidebar's search field or lists hold focus otherwise).
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		((TextView) v.findViewById(R.id.tv_article_title)).setText(mArticle.title);
		((TextView) v.findViewById(R.id.date_view)).setText(DateTimeUtils.ConvertArticleDateString(mArticle.pubDate));

		mContentWebView = (WebView) v.findViewById(R.id.content_webview);
		mContentWebView.getSettings().setDefaultFontSize(applicationEx.readFontSizeFromSharedPreferences());
		// The stored HTML string is shown directly as UTF-8, with no base URL.
		mContentWebView.loadDataWithBaseURL(null, mArticle.htmlContent, "text/html", "utf-8", null);

		// The pager shows the pictures through the shared fetcher; the number set under it is the
		// picture total, not the current page.
		mViewPager = (ViewPager) v.findViewById(R.id.article_viewpager_layout);
		mViewPager.setAdapter(new ArticleTopViewPagerAdapter(getActivity(), mArticle, mArticleImageWorker));
		((TextView) v.findViewById(R.id.tv_page_number)).setText(String.valueOf(mArticle.imageList.size()));
		// Tells a single tap on the pager apart from a swipe, so that only a tap opens the
		// pictures.
		final GestureDetector tapDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// An article without pictures has nothing to page through.
				if (!mArticle.imageList.isEmpty())
				{
					openImages();
				}
				return true;
			}
		});
		mViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				tapDetector.onTouchEvent(event);
				// The detector only watches; returning false leaves the event to the ViewPager so
				// it can still swipe.
				return false;
			}
		});

		LinearLayout relatedLayout = (LinearLayout) v.findViewById(R.id.related_link_layout);
		for (final RelatedLink link : mArticle.relatedLinkList)
		{
			// Inflated with the layout as parent for its layout params but not attached, since
			// addView below attaches it.
			View row = inflater.inflate(R.layout.article_relative_link_item, relatedLayout, false);
			((TextView) row.findViewById(R.id.relative_text_links)).setText(link.text);
			row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					applicationEx.playSound(ApplicationEx.sound_click);
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					// The link's address goes to WebViewActivity, with the link's text as the
					// title.
					intent.putExtra(WebViewActivity.NEW_WEBURL, link.href);
					intent.putExtra(WebViewActivity.NEW_TITLE, link.text);
					startActivity(intent);
				}
			});
			relatedLayout.addView(row);
		}

		final TextView likes = (TextView) v.findViewById(R.id.tv_fb_likes_num);
		final TextView comments = (TextView) v.findViewById(R.id.tv_fb_comments_num);
		try
		{
			// The link is form-encoded with URLEncoder here, while the comment page uses
			// Uri.encode; the task's result gives likes at index 0 and comments at index 1.
			new CommentNumAskTask(URLEncoder.encode(mArticle.link, "UTF-8"))
			{
				@Override
				protected void onPostExecute(Integer[] result)
				{
					likes.setText(String.valueOf(result[0]));
					comments.setText(String.valueOf(result[1]));
				}
			}.execute();
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this branch is not expected to run; if it
			// did, the counts would keep their layout text.
			e.printStackTrace();
		}

		mCommentWebView = (WebView) v.findViewById(R.id.comment_webview);
		// Set before the first load so the comment page can run its scripts.
		mCommentWebView.getSettings().setJavaScriptEnabled(true);
		// The first load of the comment page goes through the login listener, so it must come
		// after mCommentWebView is assigned above.
		mOnFBLoginChange.onChange();
		return v;
	}

	private void openImages()
	{
		applicationEx.playSound(ApplicationEx.sound_click);
		Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
		intent.putExtra(ImageDetailActivity.ARTICLE_ID, mArticle.id);
		// The detail screen opens on the picture the pager is showing.
		intent.putExtra(ImageDetailActivity.EXTRA_IMAGE, mViewPager.getCurrentItem());
		startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mArticleImageWorker.setExitTasksEarly(false);
		// Saved on every resume, so the share buttons act on whichever article fragment resumed
		// last.
		applicationEx.saveLinkSharedPreferences(mArticle.link);
		applicationEx.saveTitleSharedPreferences(mArticle.title);
		// Both listeners touch the web views, which onCreateView has set by the time onResume
		// runs.
		MainActivity.setOnFontSizeChnangeListener(mOnFontSizeChange);
		MainActivity.setOnFBLonginChnangeListener(mOnFBLoginChange);
		if (mOnShareWindowPopupListener != null)
		{
			mOnShareWindowPopupListener.onOpen();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mArticleImageWorker.setExitTasksEarly(true);
		if (mOnShareWindowPopupListener != null)
		{
			mOnShareWindowPopupListener.onClose();
		}
	}

	/** A new font size from the settings applies to the content at once. */
	private final MainActivity.OnFontSizeChange mOnFontSizeChange = new MainActivity.OnFontSizeChange()
	{
		@Override
		public void onChange(int size)
		{
			// Changes only the content view; the comment page keeps its size.
			mContentWebView.getSettings().setDefaultFontSize(size);
		}
	};

	/** Reloads the Facebook comments after a login change. */
	private final MainActivity.OnFBLoginChange mOnFBLoginChange = new MainActivity.OnFBLoginChange()
	{
		@Override
		public void onChange()
		{
			mCommentWebView.loadUrl(COMMENTS_URL + Uri.encode(mArticle.link));
		}
	};

	/**
	 * onOpen is called on every resume and onClose on every pause of any article fragment.
	 */
	public interface OnShareWindowPopupListener
	{
		public void onOpen();

		public void onClose();
	}
}
