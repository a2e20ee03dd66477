/*
 * Shows the image grid screen: it sets the container layout and adds a new ImageGridFragment to
 * main_fragment_container only when there is no saved state. After recreation the early return
 * avoids adding a second grid, since the fragment manager restores the existing one.
 */
package com.garvivik.newsroom.android.imagepages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garvivik.newsroom.android.R;

/**
 * Hosts one ImageGridFragment in main_fragment_container, added on a first onCreate.
 */
public class ImageGridFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity_layout);
		if (savedInstanceState != null) {
			return;	// the fragment manager has put the grid back
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ImageGridFragment mImageGridFragment = new ImageGridFragment();
		fragmentTransaction.add(R.id.main_fragment_container, mImageGridFragment);
		// The commit is scheduled, so the fragment is attached after onCreate returns.
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
