/*
 * Shows each FilterCategory in the list as its name in an lv_item_filter_category row, reusing the
 * views the list hands back.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.models.FilterCategory;

import java.util.List;

/**
 * Sidebar rows of the categories from the category feed, by name.
 */
public class FilterCategoryAdapter extends ArrayAdapter<FilterCategory>
{
    private List<FilterCategory> items;

    private LayoutInflater mInflater;

    public FilterCategoryAdapter(Context context, int textViewResourceId, List<FilterCategory> items)
    {
        // getView inflates its own layout, so the textViewResourceId given to ArrayAdapter does
        // not shape the rows shown.
        super(context, textViewResourceId, items);
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
    }

    public String getCategoryName(int position)
    {
        // Reads the list kept here; a position outside it throws IndexOutOfBoundsException.
        return items.get(position).name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated with no parent, so the layout params set on the row's root in XML are
            // dropped.
            convertView = mInflater.inflate(R.layout.lv_item_filter_category, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_filter_category)).setText(items.get(position).name);
        return convertView;
    }
}
