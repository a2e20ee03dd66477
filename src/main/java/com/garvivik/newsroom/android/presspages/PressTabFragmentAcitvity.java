/*
 * Hosts the press screen. It sets the container layout and, on a first start only, adds a
 * PressListFragment to main_fragment_container.
 */
package com.garvivik.newsroom.android.presspages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garvivik.newsroom.android.R;

public class PressTabFragmentAcitvity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_activity_layout);
		if (savedInstanceState != null)
		{
			return;	// the fragment manager has put the list, or an article over it, back
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		PressListFragment mPressListFragment = new PressListFragment();
		// The add is not put on the back stack, so Back from the list is not taken back by the
		// fragment manager.
		fragmentTransaction.add(R.id.main_fragment_container, mPressListFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
