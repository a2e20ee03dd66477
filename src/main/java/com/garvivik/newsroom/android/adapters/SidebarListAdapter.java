/*
 * Binds a list of articles to rows showing each article's formatted publish date and title,
 * recycling rows through a ViewHolder. getCount, getItem and getView read the list given to the
 * constructor. The ImageResizer is stored, but getView makes no image request with it.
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

public class SidebarListAdapter extends ArrayAdapter<Article>
{
    private List<Article> items;

    private ImageResizer mImageWorker;

    private LayoutInflater mInflater;

    /**
     * The list is kept as given, so later changes to it show after notifyDataSetChanged.
     */
    public SidebarListAdapter(Context context, int textViewResourceId, List<Article> items, ImageResizer mImageWorker)
    {
        super(context, textViewResourceId, items);
        this.mImageWorker = mImageWorker;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount()
    {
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
        return position;
    }

    /**
     * A recycled row reuses its holder from the tag; only new rows run the findViewById lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.news_listview_item, null);
            holder = new ViewHolder();
            ImageView mThumb = (ImageView) convertView.findViewById(R.id.iv_sidebar_image);
            TextView mDate = (TextView) convertView.findViewById(R.id.tv_sidebar_date);
            TextView mTitle = (TextView) convertView.findViewById(R.id.tv_sidebar_title);
            holder.mThumb = mThumb;
            holder.mDate = mDate;
            holder.mTitle = mTitle;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Article item = items.get(position);
        // The date goes through DateTimeUtils, and the title is set as stored on the article.
        holder.mDate.setText(DateTimeUtils.ConvertArticleDateString(item.pubDate));
        holder.mTitle.setText(item.title);
        return convertView;
    }

    class ViewHolder
    {
        ImageView mThumb;

        TextView mDate;

        TextView mTitle;
    }

}
