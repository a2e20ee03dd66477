package com.garvivik.newsroom.android.startpages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garvivik.newsroom.android.R;

/**
 * Adds a new StartFragment to main_fragment_container on a first onCreate. StartFragment casts
 * getParent() to MainActivity, so this activity must run inside MainActivity.
 */
public class StartTabFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_fragment_activity_layout);
		if (savedInstanceState != null) {
			return;	// the fragment manager has put the start page back
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		StartFragment mStartFragment = new StartFragment();
		fragmentTransaction.add(R.id.main_fragment_container, mStartFragment);
		
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();	
	}
}
