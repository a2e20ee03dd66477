/*
 * Feeds a ViewPager with one image page per entry in the article's imageList. Each page inflates a
 * layout, asks the supplied ImageResizer to fill its ImageView for that position, and adds itself
 * to the pager; destroyItem removes it again. The page view is returned as the key object, which
 * is why isViewFromObject can compare by identity.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.models.Article;

public class ArticleTopViewPagerAdapter extends PagerAdapter
{
    private Context mContext;

    private Article mArticle;

    private ImageResizer mArticleImageWorker;

    public ArticleTopViewPagerAdapter(Context context, Article mArticle, ImageResizer mArticleImageWorker)
    {
        mContext = context;
        this.mArticle = mArticle;
        this.mArticleImageWorker = mArticleImageWorker;
    }

    @Override
    public int getCount()
    {
        // One page per image; an empty imageList gives zero pages.
        return mArticle.imageList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Works because instantiateItem returns the page view itself as the key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        RelativeLayout mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.article_top_viewpager_item, null);
        ImageView mAricleImage = (ImageView) mView.findViewById(R.id.article_viewpager_image);
        // The image worker gets only the page position, so its data must be in the same order as
        // imageList.
        mArticleImageWorker.loadImage(position, mAricleImage);
        ((ViewPager) container).addView(mView, 0);
        return mView;
    }

    @Override
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * Empty overrides replace the base behaviour; no pager state is saved or restored here.
     */
    @Override
    public void finishUpdate(View arg0)
    {
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1)
    {
    }
}
