/*
 * Shows articles as rows with thumbnail, formatted publish date and title, recycling rows through
 * a ViewHolder. When the last row is bound and isEnd is false, the row shows its load-more footer
 * and calls the OnReachEndListener. Thumbnails are requested from the ImageResizer by list
 * position. The caller sets isEnd to true once no more articles exist, which hides the footer.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.utils.DateTimeUtils;

import java.util.List;

public class NewsListViewAdapter extends ArrayAdapter<Article>
{
    private List<Article> items;

    private ImageResizer mImageWorker;

    private LayoutInflater mInflater;

    /**
     * False until the caller reports no more data; while false, the last row acts as the load-more
     * trigger.
     */
    private boolean isEnd = false;

    public NewsListViewAdapter(Context context, int textViewResourceId, List<Article> items, ImageResizer mImageWorker)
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

    public void setIsEnd(boolean bool)
    {
        this.isEnd = bool;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.news_listview_item, null);
            holder = new ViewHolder();
            ImageView mThumb = (ImageView) convertView.findViewById(R.id.news_list_image);
            TextView mDate = (TextView) convertView.findViewById(R.id.news_list_date);
            TextView mTitle = (TextView) convertView.findViewById(R.id.news_list_title);
            holder.mThumb = mThumb;
            holder.mDate = mDate;
            holder.mTitle = mTitle;
            RelativeLayout rl_loadmore = (RelativeLayout) convertView.findViewById(R.id.rl_loadmore);
            holder.rl_loadmore = rl_loadmore;

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Article item = items.get(position);
        // The date string is formatted by DateTimeUtils from the article's pubDate field.
        holder.mDate.setText(DateTimeUtils.ConvertArticleDateString(item.pubDate));
        holder.mTitle.setText(item.title);
        // The image worker gets only the position, so its source must follow the order of items.
        mImageWorker.loadImage(position, holder.mThumb);
        // With 20 items, binding position 19 fires this. It fires on every bind of the last row
        // while isEnd is false, so the listener may be called several times before new items
        // arrive.
        if (position == (getCount() - 1) && !isEnd)
        {
            holder.rl_loadmore.setVisibility(View.VISIBLE);
            if (mOnReachEndListener != null)
            {
                mOnReachEndListener.onReachEnd();
            }
        }
        else
        {
            // Recycled rows must hide the footer explicitly, or a former last row would keep
            // showing it.
            holder.rl_loadmore.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setOnReachEndListener(OnReachEndListener mOnReachEndListener)
    {
        this.mOnReachEndListener = mOnReachEndListener;
    }

    private OnReachEndListener mOnReachEndListener;

    public interface OnReachEndListener
    {
        public void onReachEnd();
    }

    class ViewHolder
    {
        ImageView mThumb;

        TextView mDate;

        TextView mTitle;

        RelativeLayout rl_loadmore;
    }

}
