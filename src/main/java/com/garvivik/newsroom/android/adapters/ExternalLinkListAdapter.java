/*
 * Lists external links by name, each row with an edit icon. Rows are recycled through a
 * ViewHolder, and each bind puts a new click listener on the icon for that row's item. A tap
 * passes the item to the registered OnEditIconClickListener and plays the click sound through
 * ApplicationEx, but only when a listener is set. updateItems swaps the list this adapter reads
 * and redraws.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvivik.newsroom.android.ApplicationEx;
import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.models.ExternalLink;

import java.util.List;

public class ExternalLinkListAdapter extends ArrayAdapter<ExternalLink>
{
    /**
     * getCount, getItem and getView read this field rather than the superclass's own list, so
     * updateItems takes effect through it.
     */
    private List<ExternalLink> items;

    private LayoutInflater mInflater;

    private ApplicationEx applicationEx;

    public ExternalLinkListAdapter(ApplicationEx app, Context context, int textViewResourceId, List<ExternalLink> items)
    {
        super(context, textViewResourceId, items);
        this.applicationEx = app;
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * Replaces the list reference and redraws the rows; items are read from this field from then
     * on.
     */
    public void updateItems(List<ExternalLink> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ExternalLink getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Same as getItem(position).name.
     */
    public String getLinkName(int position)
    {
        return items.get(position).name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.lv_item_external_link, null);
            holder = new ViewHolder();
            TextView tv_link = (TextView) convertView.findViewById(R.id.tv_external_link);
            holder.tv_link = tv_link;
            ImageView iv_edit_link = (ImageView) convertView.findViewById(R.id.iv_edit_link);
            holder.iv_edit_link = iv_edit_link;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final ExternalLink item = items.get(position);
        holder.tv_link.setText(item.name);

        // A fresh listener on each bind captures this row's item, so a recycled row never reports
        // the link it showed before.
        holder.iv_edit_link.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mOnEditIconClickListener != null)
                {
                    mOnEditIconClickListener.onClick(item);
                    // The sound plays only after a listener has handled the tap; with no listener,
                    // the tap does nothing.
                    applicationEx.playSound(ApplicationEx.sound_click);
                }
            }
        });

        return convertView;
    }

    public void setOnEditIconClickListener(OnEditIconClickListener listener)
    {
        this.mOnEditIconClickListener = listener;
    }

    private OnEditIconClickListener mOnEditIconClickListener;

    public interface OnEditIconClickListener
    {
        public void onClick(ExternalLink link);
    }

    class ViewHolder
    {
        TextView tv_link;

        ImageView iv_edit_link;
    }
}
