/*
 * Stand-in for the Android-PullToRefresh library's PullToRefreshListView (see PullToRefreshBase):
 * a ListView whose first row is the pull-to-refresh header.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
	/**
	 * Only this constructor is given here, while the library's PullToRefreshListView also has one
	 * that takes just a Context.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addHeaderToRefreshableView(View header)
	{
		getRefreshableView().addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPull()
	{
		ListView list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
