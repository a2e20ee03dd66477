/*
 * Reads every gallery row once when the fragment is created and keeps that list for the fragment's
 * life. A BaseAdapter built in onCreateView shows the list, and an ImageFetcher fills each cell
 * from that row's thumbnail URL. The grid and the fetcher both index mImageList by position, so
 * they must agree on that list. onPause and onResume toggle the fetcher's exit-early flag, and
 * onResume also redraws the grid so the visible cells ask for their images again.
 */
package com.garvivik.newsroom.android.imagepages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.database.ImageTableManager;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.imageloader.Utils;
import com.garvivik.newsroom.android.models.ImageModel;

import java.util.ArrayList;

/**
 * The Images tab: a grid of every stored picture's thumbnail. A tap opens ImageDetailActivity on
 * that picture, paging over the same gallery list.
 */
public class ImageGridFragment extends Fragment
{
	/**
	 * Cache directory name; VideoGridFragment uses the same name, while ArticleViewFragment uses
	 * "images".
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	private ArrayList<ImageModel> mImageList;
	private ImageResizer mImageWorker;
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ImageTableManager tm = new ImageTableManager(getActivity());
		// Loaded only here, so pictures stored after creation appear only in a new fragment.
		mImageList = tm.getAllRowsImageGallery();
		tm.close();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		// Integer arithmetic with the multiplication first: if Utils reports 32, the memory cache
		// gets 33,554,432 / 10 = 3,355,443 bytes.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 10;
		mImageWorker = new ImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
		// Gives the fetcher each position's thumbnail URL and the item count, both read live from
		// mImageList.
		mImageWorker.setAdapter(new ImageWorker.ImageWorkerAdapter()
		{
			@Override
			public Object getItem(int num)
			{
				return mImageList.get(num).urlThumbnail;
			}

			@Override
			public int getSize()
			{
				return mImageList.size();
			}
		});
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		mAdapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return mImageList.size();
			}

			@Override
			public Object getItem(int position)
			{
				return mImageList.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Inflates only when the grid offers no recycled cell; a recycled cell keeps its
				// layout and only gets a new image.
				if (convertView == null)
				{
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gv_item_images, parent, false);
				}
				mImageWorker.loadImage(position, (ImageView) convertView.findViewById(R.id.iv_gv_item_image));
				return convertView;
			}
		};
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((ApplicationEx) getActivity().getApplication()).playSound(ApplicationEx.sound_click);
				Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
				// Only the position travels, with no ARTICLE_ID extra of the kind
				// ArticleViewFragment sends, so the position must index the gallery list this grid
				// shows.
				intent.putExtra(ImageDetailActivity.EXTRA_IMAGE, position);
				startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mImageWorker.setExitTasksEarly(false);
		// mAdapter exists here because onCreateView runs before onResume; the redraw makes each
		// visible cell call loadImage again.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onResume clears this flag again and redraws the grid so the cells reload.
		mImageWorker.setExitTasksEarly(true);
	}
}
