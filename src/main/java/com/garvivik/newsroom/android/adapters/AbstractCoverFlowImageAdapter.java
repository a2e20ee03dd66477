/*
 * Builds each cover view from an article. A new or recycled article_coverflow_item gets the
 * article's formatted date, title and comment number as text, and the picture is handed to the
 * subclass's image worker by position. The subclass must also supply getCount. The worker's
 * adapter must give the picture URL for the same positions that createArticleItem uses.
 */
package com.garvivik.newsroom.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.utils.DateTimeUtils;

/**
 * Cover flow adapter: each cover is an article_coverflow_item with the article's image, date,
 * title and comment number. The subclass gives the article and the image worker of a position.
 */
public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter
{
    /**
     * Called from both getItem and getView, once for each call.
     */
    protected abstract Article createArticleItem(int position);

    protected abstract ImageResizer createImageWorker();

    @Override
    public Object getItem(int position)
    {
        return createArticleItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated against the parent without attaching, so the root's layout params come from
            // the cover flow; a recycled view is refilled as it is.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_coverflow_item, parent, false);
        }
        Article article = createArticleItem(position);
        ((TextView) convertView.findViewById(R.id.article_coverflow_date)).setText(DateTimeUtils.ConvertArticleDateString(article.pubDate));
        ((TextView) convertView.findViewById(R.id.article_coverflow_title)).setText(article.title);
        ((TextView) convertView.findViewById(R.id.article_coverflow_comment_num)).setText(article.fbCommentNum);
        // The worker shows the loading image at once and replaces it when the bitmap arrives,
        // cancelling any older load of this recycled view.
        createImageWorker().loadImage(position, (ImageView) convertView.findViewById(R.id.article_coverflow_image));
        return convertView;
    }
}
