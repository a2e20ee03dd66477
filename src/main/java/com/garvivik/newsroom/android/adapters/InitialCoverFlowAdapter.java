/*
 * Supplies articles to a cover-flow gallery that can be scrolled almost without end. getCount
 * reports Integer.MAX_VALUE whenever there is at least one article, and createArticleItem maps any
 * virtual position back into the list by modulo. It also records a weak reference per real index.
 * The image worker passed in is returned unchanged by createImageWorker.
 */
package com.garvivik.newsroom.android.adapters;

import android.content.Context;
import android.util.Log;

import com.garvivik.newsroom.android.imageloader.ImageResizer;
import com.garvivik.newsroom.android.models.Article;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InitialCoverFlowAdapter extends AbstractCoverFlowImageAdapter
{
    private static final String TAG = InitialCoverFlowAdapter.class.getSimpleName();

    private final ArrayList<Article> mArticleList;
    /**
     * Reference to article object, will be nulled on reclaim by gc
     */
    private final Map<Integer, WeakReference<Article>> mArticleReference = new HashMap<Integer, WeakReference<Article>>();

    private ImageResizer mImageWorker;

    public InitialCoverFlowAdapter(Context c, ArrayList<Article> articleList, ImageResizer imageWorker)
    {
        mArticleList = articleList;
        mImageWorker = imageWorker;
        setResources(mArticleList);

    }

    /**
     * Only asks the gallery to redraw; the list passed in is not stored.
     */
    public final synchronized void setResources(ArrayList<Article> mArticleList)
    {
        // Notify the gallery view
        notifyDataSetChanged();

    }

    public synchronized int getCount()
    {
        /*
         * How large we allow gallery to scroll.
         * 
         * Scrolling 'virtually' long enough from both side prevents scroll end.
         */
        return (mArticleList.size() == 0) ? 0 : Integer.MAX_VALUE;
    }

    protected Article createArticleItem(final int position)
    {
        Log.v(TAG, "creating item " + position);
        // Wraps the virtual position onto a real index; with 5 articles, position 12 gives index
        // 2. Callers must not use this with an empty list, and getCount returning 0 then prevents
        // it.
        int localPos = position % mArticleList.size();
        Article a = mArticleList.get(localPos);
        // Keyed by real index, so later visits to the same article replace the earlier entry.
        mArticleReference.put(localPos, new WeakReference<Article>(a));
        return a;
    }

    protected ImageResizer createImageWorker()
    {
        return mImageWorker;
    }
}
