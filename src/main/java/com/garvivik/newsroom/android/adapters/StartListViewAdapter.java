/*
 * Fills lv_item_news rows from a list of articles. The date is formatted with DateTimeUtils, the
 * title is set as it is, and the thumbnail is handed to the given image worker under the same
 * position. Views are recycled with a ViewHolder, so each row looks up its children only once.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.utils.DateTimeUtils;

import java.util.List;

/**
 * Article rows with a thumbnail, date and title, used by the Start tab and the sidebar results.
 */
public class StartListViewAdapter extends ArrayAdapter<Article>
{
    private List<Article> items;

    private ImageResizer mImageWorker;

    private LayoutInflater mInflater;

    public StartListViewAdapter(Context context, int textViewResourceId, List<Article> items, ImageResizer mImageWorker)
    {
        super(context, textViewResourceId, items);
        this.mImageWorker = mImageWorker;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // Count, item and id all read the list kept in items directly.
        return items.size();
    }

    @Override
    public Article getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.lv_item_news, null);
            holder = new ViewHolder();
            holder.mThumb = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            // The holder rides in the view's tag, so a recycled row skips the findViewById calls.
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row always carries a holder, since every row is made in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        Article item = items.get(position);
        holder.mDate.setText(DateTimeUtils.ConvertArticleDateString(item.pubDate));
        holder.mTitle.setText(item.title);
        // The worker's adapter follows the order of items.
        mImageWorker.loadImage(position, holder.mThumb);
        return convertView;
    }

    /**
     * Holds a row's child views so that rebinding needs no lookups.
     */
    class ViewHolder
    {
        ImageView mThumb;

        TextView mDate;

        TextView mTitle;
    }
}
