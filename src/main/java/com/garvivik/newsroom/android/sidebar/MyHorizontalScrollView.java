/*
 * initViews puts the given views into the scroll view's inner row and waits for the first layout.
 * Then it asks the SizeCallback for each child's size, lays the row out again and scrolls to where
 * child scrollToViewIdx begins. Touch handling is switched off, so every move comes from code.
 */
package com.garvivik.newsroom.android.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;

import com.garvivik.newsroom.android.sidebar.SidebarCallbacks.SizeCallback;

/**
 * Lays its children side by side, each sized by the callback. The user cannot drag it; only
 * smoothScrollTo moves it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView
{
	public MyHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Adds the children to the inner row and, once laid out, sizes them and shows child
	 * scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback)
	{
		// The scroll view's single child must be a ViewGroup; the views join it in array order.
		final ViewGroup parent = (ViewGroup) getChildAt(0);
		for (View child : children)
		{
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed first so this runs once; if it stayed, the requestLayout below would
				// trigger it again.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallback.onGlobalLayout();
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				int[] dims = new int[2];
				int scrollToX = 0;
				for (int i = 0; i < children.length; i++)
				{
					sizeCallback.getViewSize(i, w, h, dims);
					children[i].getLayoutParams().width = dims[0];
					children[i].getLayoutParams().height = dims[1];
					// The offset sums the widths of visible children before the target: with a
					// 480-pixel screen and a 60-pixel button, child 1 starts at 420.
					if (i < scrollToViewIdx && children[i].getVisibility() != View.GONE)
					{
						scrollToX += dims[0];
					}
				}
				parent.requestLayout();
				final int x = scrollToX;
				// Posted rather than run here, while this layout pass is still in progress.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						scrollTo(x, 0);
					}
				});
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Consuming nothing means neither drags nor flings move the view.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return false;
	}
}
