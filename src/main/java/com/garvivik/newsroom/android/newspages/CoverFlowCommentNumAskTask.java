/*
 * For each article in a copy of the given list, fetches counts from the graph endpoint, keyed by
 * the article's raw link, and stores the sum of shares and comments. It stores that sum on the
 * article as fbCommentNum and writes it, with the share count, to the article table. The copy
 * holds the same Article objects as the caller's list, so the field updates also show through the
 * original list. Calls run one after another, one request and one table write per article.
 */
package com.garvivik.newsroom.android.newspages;

import android.content.Context;
import android.os.AsyncTask;

import com.garvivik.newsroom.android.database.ArticleTableManager;
import com.garvivik.newsroom.android.json.JsonParser;
import com.garvivik.newsroom.android.models.Article;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverFlowCommentNumAskTask extends
		AsyncTask<Void, Void, ArrayList<Article>> {
	private ArrayList<Article> mCoverFlowList;
	private int numOfShares = 0;
	private int numOfComments = 0;
	private String urlPrefix = "https://graph.facebook.com/?ids=";
	private ArticleTableManager mArticleTableManager;
	private Context mContext;

	public CoverFlowCommentNumAskTask(Context mContext,
			ArrayList<Article> mCoverFlowList) {
		this.mCoverFlowList = mCoverFlowList;
		this.mContext = mContext;
	}

	@Override
	protected ArrayList<Article> doInBackground(Void... params) {

		// Iterating a separate list keeps the loop's size fixed even if the caller's list changes
		// while this runs.
		ArrayList<Article> mTempCoverFlowList = new ArrayList<Article>();
		mTempCoverFlowList.addAll(mCoverFlowList);
		for (int i = 0; i < mTempCoverFlowList.size(); i++) {
			JsonParser jsonParser = new JsonParser(urlPrefix
					+ mTempCoverFlowList.get(i).link);
			JSONObject result = jsonParser.parseString();
			// A response without this article's key leaves both counts at zero.
			numOfShares = 0;
			numOfComments = 0;

			try {
				// Unlike the single-link task, the link is used undecoded both in the URL and as
				// the response key.
				JSONObject newResult = result
						.getJSONObject(mTempCoverFlowList.get(i).link);
				numOfShares = newResult.optInt("shares");
				numOfComments = newResult.optInt("comments");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// For example, 3 shares and 4 comments give "7".
			mTempCoverFlowList.get(i).fbCommentNum = (numOfShares + numOfComments) + "";
			// A manager is opened and closed for every article, so no database handle outlives one
			// iteration.
			mArticleTableManager = new ArticleTableManager(mContext);
			mArticleTableManager.updateRow(mTempCoverFlowList.get(i).id,
					(numOfShares + numOfComments) + "", numOfShares + "");
			mArticleTableManager.close();
		}
		return mTempCoverFlowList;
	}

}
