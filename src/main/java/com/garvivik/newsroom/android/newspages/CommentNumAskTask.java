/*
 * Fetches the share and comment counts for one link in the background and returns them as a
 * two-element array, shares first and comments second. The link goes into the request URL as
 * given, so it must already be URL-encoded; the response object is keyed by the decoded form. If
 * the key is missing or the JSON is malformed, both counts stay at zero.
 */
package com.garvivik.newsroom.android.newspages;

import android.os.AsyncTask;

import com.garvivik.newsroom.android.json.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentNumAskTask extends AsyncTask<Void, Void, Integer[]> {
	private String ids = null;
	private int numOfShares = 0;
	private int numOfComments = 0;
	private String urlPrefix = "https://graph.facebook.com/?ids=";

	public CommentNumAskTask(String ids) {
		this.ids = ids;
	}

	@Override
	protected Integer[] doInBackground(Void... params) {

		JsonParser jsonParser = new JsonParser(urlPrefix + ids);
		JSONObject result = jsonParser.parseString();
		try {

			// The response is keyed by the decoded link
			String decodedIds = URLDecoder.decode(ids, "UTF-8");
			
			JSONObject newResult = result.getJSONObject(decodedIds);
			// optInt yields 0 when a field is absent, so a link with no shares still returns
			// normally.
			numOfShares = newResult.optInt("shares");
			numOfComments = newResult.optInt("comments");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return new Integer[] { numOfShares, numOfComments };
	}

}
