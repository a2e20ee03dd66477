/*
 * Sets the container layout and adds a VideoGridFragment only on a fresh start.
 */
package com.garvivik.newsroom.android.videopages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.garvivik.newsroom.android.R;

/**
 * Hosts one VideoGridFragment in main_fragment_container.
 */
public class VideoGridFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity_layout);
		if (savedInstanceState != null) {
			return;	// the fragment manager has put the grid back
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Adding on a restore as well would stack a second grid over the one the fragment manager
		// brings back.
		fragmentTransaction.add(R.id.main_fragment_container, new VideoGridFragment());
		fragmentTransaction.commit();
	}
}
