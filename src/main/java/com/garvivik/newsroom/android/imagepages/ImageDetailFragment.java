/*
 * A pager page built by newInstance, whose arguments carry only the page position. onCreateView
 * loads that position through the activity's shared image worker, and clicks on the picture go to
 * the activity. The pager's menu visibility tells the fragment whether it is the current page. The
 * current page registers itself as the activity's save listener then and again on resume, so the
 * download button saves the picture being shown.
 */
package com.garvivik.newsroom.android.imagepages;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.utils.ImageFileHandler;

/**
 * One page of ImageDetailActivity: a picture, loaded through the activity's image worker. While
 * on screen it is the page that the download button saves.
 */
public class ImageDetailFragment extends Fragment implements ImageDetailActivity.OnImageSaveListener
{
	/**
	 * The argument key under which newInstance stores the page position.
	 */
	private static final String IMAGE_DATA_EXTRA = "resId";

	private int mImageNum;
	private ImageView mImageView;
	private boolean isOnScreen = false;

	public static ImageDetailFragment newInstance(int position, String title, int count)
	{
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments is null unless the page came from newInstance, and this line then throws.
		mImageNum = getArguments().getInt(IMAGE_DATA_EXTRA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.imageView);
		mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((ImageDetailActivity) getActivity()).onImageClick();
			}
		});
		((ImageDetailActivity) getActivity()).getImageWorker().loadImage(mImageNum, mImageView);
		return v;
	}

	/** The pager shows the page as visible when it becomes the current one. */
	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		super.setMenuVisibility(menuVisible);
		isOnScreen = menuVisible;
		// Before the fragment is attached getActivity is null, so registration then waits for
		// onResume.
		if (menuVisible && getActivity() != null)
		{
			((ImageDetailActivity) getActivity()).setOnImageSaveListener(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registers again on resume, so a resumed or recreated activity still saves the current
		// page.
		if (isOnScreen)
		{
			((ImageDetailActivity) getActivity()).setOnImageSaveListener(this);
		}
	}

	/** Writes the picture on screen as a JPEG file under its URL's file name and shows the saved toast. */
	@Override
	public void onSaved()
	{
		Drawable drawable = mImageView.getDrawable();
		// Only a BitmapDrawable yields a bitmap. Any other drawable, such as the fade-in's
		// TransitionDrawable, ends the call with nothing saved and no toast.
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bitmap == null)
		{
			return;
		}
		String url = String.valueOf(((ImageDetailActivity) getActivity()).getImageWorker().getAdapter().getItem(mImageNum));
		// For example, a URL ending in /img/photo.png gives photo.png, which is saved as
		// photo.png.jpg, while one ending in photo.jpg keeps its name. With no slash, the whole
		// URL is the name.
		String name = url.substring(url.lastIndexOf('/') + 1);
		new ImageFileHandler().writeToFile(name.endsWith(".jpg") ? name : name + ".jpg", bitmap);
		// A toast built from a custom layout and centred on screen.
		Toast toast = new Toast(getActivity());
		toast.setView(LayoutInflater.from(getActivity()).inflate(R.layout.popup_image_save_toast, null));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** Cancels the pending load of this page's picture. */
	public void cancelWork()
	{
		// Safe to call while nothing is loading, since a view without an AsyncDrawable has no task
		// to cancel.
		ImageWorker.cancelWork(mImageView);
	}
}
