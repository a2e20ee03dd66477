/*
 * Backs an expandable category filter list with fixed static arrays: six group titles and one row
 * of child titles. Only the first group has children; getChildrenCount returns 0 for any group
 * with no row in children. Views are recycled through small holder classes, and child rows get top
 * or bottom shadows by position. The first group's arrow points up or down according to isUp, set
 * from outside; the other groups show a right arrow.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvivik.newsroom.android.R;

public class CategoryExpendableListViewAdapter extends BaseExpandableListAdapter
{

    private Context mContext;

    public static String[] groups =
    { "Transport Solutions", "Scania Group", "Financial information", "Sustainability", "Events",
            "Scania Driver Competitions" };

    /**
     * Only one row exists, so only group 0 has children; other group indexes have no row here.
     */
    public static String[][] children =
    { { "Trucks", "Buses", "Engines", "Services" } };

    /**
     * Picks group 0's arrow icon; read only while binding group views.
     */
    private boolean isUp = false;

    public CategoryExpendableListViewAdapter(Context context)
    {
        this.mContext = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    /**
     * A recycled row keeps its holder in the tag, so the findViewById lookups run only when a new
     * row is inflated.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        ChildViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_child_item_filter_category, null);
            holder = new ChildViewHolder();
            RelativeLayout mLayout = (RelativeLayout) convertView.findViewById(R.id.tv_child_filter_category_layout);
            TextView category = (TextView) convertView.findViewById(R.id.tv_child_filter_category);
            View mTopShadow = convertView.findViewById(R.id.tv_filter_category_top_shadow);
            View mBottomShadow = convertView.findViewById(R.id.tv_filter_category_bottom_shadow);
            holder.mLayout = mLayout;
            holder.category = category;
            holder.mTopShadow = mTopShadow;
            holder.mBottomShadow = mBottomShadow;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The background is set again on every bind, whether or not the row was recycled.
        holder.mLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.listview_child_item_bg));
        holder.category.setText(children[groupPosition][childPosition]);

        // First child shows the top shadow and the last the bottom one. With four children,
        // position 0 gets the top, position 3 the bottom, and positions 1 and 2 neither; a single
        // child takes the first branch, so it gets only the top shadow.
        if (childPosition == 0)
        {
            holder.mTopShadow.setVisibility(View.VISIBLE);
            holder.mBottomShadow.setVisibility(View.GONE);
        }
        else if (childPosition == (getChildrenCount(groupPosition) - 1))
        {
            holder.mTopShadow.setVisibility(View.GONE);
            holder.mBottomShadow.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mTopShadow.setVisibility(View.GONE);
            holder.mBottomShadow.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        int size = 0;
        // An index past the one children row throws, and the catch leaves size at 0. For example,
        // group 3 reports no children.
        try
        {
            size = children[groupPosition].length;
        }
        catch (Exception e)
        {
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount()
    {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_filter_category, null);
            holder = new GroupViewHolder();
            TextView category = (TextView) convertView.findViewById(R.id.tv_filter_category);
            ImageView mIndicator = (ImageView) convertView.findViewById(R.id.tv_filter_category_indicator);
            holder.mIndicator = mIndicator;
            holder.category = category;
            convertView.setTag(holder);

        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.category.setText(groups[groupPosition]);
        // Only group 0 expands, so only its indicator reflects isUp; all other groups get the
        // right arrow.
        if (groupPosition == 0)
        {
            if (this.isUp)
            {
                holder.mIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.group_arrow_up));
            }
            else
            {
                holder.mIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.group_arrow_down));
            }
        }
        else
        {
            holder.mIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.right));
        }

        return convertView;
    }

    public boolean getIsUp()
    {
        return isUp;
    }

    /**
     * The new value shows only when the group views are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setIsUp(boolean isUp)
    {
        this.isUp = isUp;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    class GroupViewHolder
    {
        TextView category;

        ImageView mIndicator;
    }

    class ChildViewHolder
    {
        TextView category;

        View mTopShadow;

        View mBottomShadow;

        RelativeLayout mLayout;
    }
}
