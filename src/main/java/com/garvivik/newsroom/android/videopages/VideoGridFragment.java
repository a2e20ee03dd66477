/*
 * Shows the stored video rows at once and, when the app reports a connection, starts
 * TaskLoadVideos. The task reads the upload feed off the main thread, merges it into the table and
 * hands back a fresh copy of all rows. onPostExecute swaps that copy into mVideoList, which both
 * the grid adapter and the ImageFetcher's adapter read by position, so both see the new rows.
 * Pause and resume toggle the fetcher's exit-early flag, as in the image grid.
 */
package com.garvivik.newsroom.android.videopages;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.garvivik.newsroom.android.database.VideoTableManager;
import com.garvivik.newsroom.android.imageloader.ImageCache;
import com.garvivik.newsroom.android.imageloader.ImageFetcher;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.imageloader.ImageWorker;
import com.garvivik.newsroom.android.imageloader.Utils;
import com.garvivik.newsroom.android.models.VideoItem;
import com.garvivik.newsroom.android.xml.XmlSaxParser;

import java.util.ArrayList;

/**
 * The Videos tab: the stored videos, newest first, as a grid of thumbnails. When connected it
 * fetches the channel's upload feed, stores new and changed entries and shows the grid again. A
 * tap hands the video's URL to the platform.
 */
public class VideoGridFragment extends Fragment {

	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Each load asks for at most 50 uploads; rows already stored stay whatever the feed returns,
	 * since the merge never deletes.
	 */
	public static final String UPLOADS_FEED_URL = "http://gdata.youtube.com/feeds/api/users/newsroom/uploads?max-results=50";

	private ApplicationEx applicationEx;
	private ArrayList<VideoItem> mVideoList;
	private ImageResizer mImageWorker;
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationEx = (ApplicationEx) getActivity().getApplication();
		VideoTableManager tm = new VideoTableManager(getActivity());
		// The stored rows show straight away; a finished load replaces this list.
		mVideoList = tm.getAllRows();
		tm.close();

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		// Same sizing as the image grid: a memory class of 32 gives 3,355,443 bytes.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(getActivity()) / 10;
		mImageWorker = new ImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
		mImageWorker.setAdapter(new ImageWorker.ImageWorkerAdapter() {
			@Override
			public Object getItem(int num) {
				return mVideoList.get(num).thumbnail_big;
			}

			@Override
			public int getSize() {
				return mVideoList.size();
			}
		});
		mImageWorker.setLoadingImage(R.drawable.empty_photo);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));

		// Without a connection the tab shows only what the table already holds.
		if (applicationEx.isInternetConnected()) {
			new TaskLoadVideos().execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mVideoList.size();
			}

			@Override
			public Object getItem(int position) {
				return mVideoList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gv_item_video, parent, false);
				}
				mImageWorker.loadImage(position, (ImageView) convertView.findViewById(R.id.iv_gv_item_video));
				return convertView;
			}
		};
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				applicationEx.playSound(ApplicationEx.sound_click);
				// The video's URL goes to whatever app handles ACTION_VIEW for it; nothing here
				// plays it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoList.get(position).url)));
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageWorker.setExitTasksEarly(false);
		// Redraws so the visible cells call loadImage again.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageWorker.setExitTasksEarly(true);
	}

	/** Stores the feed's entries by isExist: new ones added, changed ones replaced. */
	private class TaskLoadVideos extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
		@Override
		protected ArrayList<VideoItem> doInBackground(Void... params) {
			// A null feed skips the merge, but the table is still read back, so the grid still
			// gets the stored rows.
			ArrayList<VideoItem> feed = new XmlSaxParser(UPLOADS_FEED_URL, getActivity()).getYouTubeVideoList();
			VideoTableManager tm = new VideoTableManager(getActivity());
			if (feed != null) {
				for (VideoItem item : feed) {
					// isExist compares by id and by the entry's update time in milliseconds; a new
					// id is added, a changed one is updated, and any other tag leaves the row
					// alone.
					int tag = tm.isExist(item.id, item.updated.getTime());
					if (tag == VideoTableManager.TAG_NOT_EXIST) {
						tm.addRow(item);
					} else if (tag == VideoTableManager.TAG_EXIST_MODIFIED) {
						tm.updateRow(item);
					}
				}
			}
			// Rows are read back after the merge so the list matches the table, in the order
			// getAllRows returns.
			ArrayList<VideoItem> rows = tm.getAllRows();
			tm.close();
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoItem> rows) {
			// Runs on the main thread; replacing the field is enough for the fetcher's adapter
			// too, since it reads mVideoList on each call.
			mVideoList = rows;
			// The task starts in onCreate and can finish before onCreateView has made the adapter;
			// in that case the redraw in onResume shows the new list.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
