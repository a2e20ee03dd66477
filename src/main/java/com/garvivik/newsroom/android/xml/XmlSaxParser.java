/*
 * Fetches a feed over HTTP and parses it with one of three SAX handlers into articles, YouTube
 * videos or filter categories. getInputStream opens a new connection on each call, sets 30-second
 * timeouts, and unwraps gzip responses. On an I/O error it shows a toast through runOnUiThread and
 * returns null. Each list method catches every exception and returns null, so callers must treat
 * null as failure.
 */
package com.garvivik.newsroom.android.xml;

import android.app.Activity;
import android.util.Xml;
import android.widget.Toast;

import com.garvivik.newsroom.android.R;
import com.garvivik.newsroom.android.models.Article;
import com.garvivik.newsroom.android.models.FilterCategory;
import com.garvivik.newsroom.android.models.VideoItem;
import com.garvivik.newsroom.android.utils.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class XmlSaxParser {

    private static final String TAG = "XmlSaxParser";

    private Activity context;
    private URL url;

    /**
     * Leaves url and context null, so the list methods cannot fetch anything and return null.
     */
    public XmlSaxParser() {

    }

    public XmlSaxParser(String url, Activity context) {
        try {
            // A malformed URL throws here, before context is assigned, so both fields stay null.
            this.url = new URL(url);
            this.context = context;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private InputStream getInputStream() {
        InputStream is = null;

        try {

            HttpURLConnection urlConnection = (HttpURLConnection) this.url.openConnection();

            // 30 * 1000 gives 30000 ms, applied separately to connecting and to each read.
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            is = urlConnection.getInputStream();

			/** Check whether the response is GZIP compressed or not. */
            if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
				/** Uncompressing gzip stream to the normal stream. */
                is = new GZIPInputStream(is);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Toasts need the UI thread, so the message is posted there; the fetch itself can run
            // on a worker thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.unable_to_connect_internet),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        return is;
    }

    /**
     * Reads line by line and appends "\n" after each line. Windows line endings become single
     * newlines, and a trailing newline is always added. The stream is closed even if reading
     * fails. The reader uses the platform default charset.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    public ArrayList<Article> getArticleList() {
        ArrayList<Article> articleList = null;

        try {
            ArticleHandler handler = new ArticleHandler();
            // Every failure in this block, including a failure to open the stream, ends in the
            // catch below and yields null.
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, handler);
            articleList = handler.getArticleList();
            // If the feed had no channel element, the handler's list is null. Calling size on it
            // throws, so the method returns null.
            MyLog.d(TAG, "articleList size = " + articleList.size());
        } catch (Exception e) {
            e.printStackTrace();
            articleList = null;
        }

        return articleList;
    }

    /**
     * Works the same way as getArticleList, but a feed without a feed element gives a null list
     * and therefore a null result.
     */
    public ArrayList<VideoItem> getYouTubeVideoList() {
        ArrayList<VideoItem> videoList = null;

        try {
            YoutubeVideoHandler handler = new YoutubeVideoHandler();
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, handler);
            videoList = handler.getVideoList();
            MyLog.d(TAG, "youtube videoList size = " + videoList.size());
        } catch (Exception e) {
            e.printStackTrace();
            videoList = null;
        }

        return videoList;
    }

    public ArrayList<FilterCategory> getFilterCategoryList() {
        ArrayList<FilterCategory> filterCategoryList = null;

        try {
            FilterCategoryHandler handler = new FilterCategoryHandler();
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, handler);
            filterCategoryList = handler.getFilterCategoryList();
            MyLog.d(TAG, "filterCategoryList size = " + filterCategoryList.size());
        } catch (Exception e) {
            e.printStackTrace();
            filterCategoryList = null;
        }

        return filterCategoryList;
    }
}
