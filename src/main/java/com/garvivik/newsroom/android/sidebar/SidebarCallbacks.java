/*
 * Holds the size callback that MyHorizontalScrollView uses and the one implementation for the menu
 * and app pair.
 */
package com.garvivik.newsroom.android.sidebar;

import android.view.View;

/**
 * Sizes of the sliding sidebar's children.
 */
public class SidebarCallbacks
{
	/**
	 * Asked once the scroll view is laid out: first onGlobalLayout, then getViewSize for each
	 * child, which writes the child's width and height into dims.
	 */
	public interface SizeCallback
	{
		public void onGlobalLayout();

		public void getViewSize(int idx, int w, int h, int[] dims);
	}

	/**
	 * The menu (child 0) is the screen's width less the button's, so the button stays in view
	 * while the menu is open; the app is the full width.
	 */
	public static class SizeCallbackForMenu implements SizeCallback
	{
		private View btnSlide;
		/**
		 * Set by onGlobalLayout, which must run first; until then it is 0 and the menu would get
		 * the full width.
		 */
		private int btnWidth;

		public SizeCallbackForMenu(View btnSlide)
		{
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout()
		{
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims)
		{
			// With w of 480 and a 60-pixel button, child 0 gets 420 and every other child gets
			// 480; every child gets the full height.
			dims[0] = (idx == 0) ? w - btnWidth : w;
			dims[1] = h;
		}
	}
}
