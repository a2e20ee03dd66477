/*
 * Opens the URL with 30-second connect and read limits, reads the whole body as text and parses it
 * as one JSON object.
 */
package com.garvivik.newsroom.android.json;

import com.garvivik.newsroom.android.xml.XmlSaxParser;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL that answers with a JSON object.
 */
public class JsonParser
{
	private String url;

	public JsonParser(String url)
	{
		this.url = url;
	}

	/**
	 * The object the URL answers; an empty one on any failure, since callers only catch
	 * JSONException.
	 */
	public JSONObject parseString()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			try
			{
				// A body that is not a JSON object throws JSONException, and the catch below turns
				// that into an empty object as well.
				return new JSONObject(XmlSaxParser.convertStreamToString(connection.getInputStream()));
			}
			finally
			{
				// Runs whether or not parsing succeeded.
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
