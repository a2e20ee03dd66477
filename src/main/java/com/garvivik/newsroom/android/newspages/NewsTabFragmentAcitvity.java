/*
 * Hosts the news list in the main container and puts an article view over it on request. On first
 * creation it adds NewsListFragment; on a restore it leaves the fragments to the fragment manager.
 * Back goes to a registered side-menu listener while MainActivity.isFromSideMenu is set, and
 * otherwise takes the default path.
 */
package com.garvivik.newsroom.android.newspages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garvivik.newsroom.android.MainActivity;
import com.garvivik.newsroom.android.R;

public class NewsTabFragmentAcitvity extends FragmentActivity {

	/**
	 * Static and set from outside; onKeyDown calls it without a check, so it must be set before
	 * Back can be pressed with isFromSideMenu true.
	 */
	private static OnSideMenuListener mOnSideMenuListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity_layout);
		if (savedInstanceState != null) {
			return;	// the fragment manager has put the list, or an article over it, back
		}

		// Create a new Fragment to be placed in the activity layout
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		NewsListFragment mNewsListFragment = new NewsListFragment();

		// Add the fragment to the main fragment container
		fragmentTransaction.add(R.id.main_fragment_container,
				mNewsListFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void openArticleDetialFragment(int id) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Popping the current entry first means opening articles one after another swaps the
		// article shown instead of stacking them.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ArticleViewFragment mArticleViewFragment = new ArticleViewFragment();

		Bundle args = new Bundle();
		args.putInt("SELECTED_ARTICLE_ID", id);
		mArticleViewFragment.setArguments(args);

		fragmentTransaction.replace(R.id.main_fragment_container,
				mArticleViewFragment);
		fragmentTransaction.addToBackStack(null);

		// Commit the transaction
		fragmentTransaction.commit();

	}

	public void showNewsList() {
		FragmentManager fm = getSupportFragmentManager();
		// Returns from an article to the list; does nothing when the back stack is empty.
		if (fm.getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// NewsListFragment clears the flag when an article is opened from the list, so only a
		// side-menu opening makes Back toggle the menu; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && MainActivity.isFromSideMenu) {

			mOnSideMenuListener.onSideOpenOrClose();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public static void setOnSideMenuListener(OnSideMenuListener listener) {
		mOnSideMenuListener = listener;
	}

	public interface OnSideMenuListener {
		public void onSideOpenOrClose();
		public void onExitApp();
	}
}
