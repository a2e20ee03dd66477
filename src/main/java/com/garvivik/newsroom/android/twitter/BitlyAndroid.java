/*
 * getShortUrl sends one GET request to the static service's endpoint with the login, key and long
 * URL, and returns the plain-text answer. Any status other than 200 becomes an IOException.
 */
package com.garvivik.newsroom.android.twitter;

import com.garvivik.newsroom.android.xml.XmlSaxParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the bit.ly shortener's API.
 */
public class BitlyAndroid
{
	public enum BitlyService
	{
		BITLY("http://api.bitly.com/v3/shorten");

		private final String shortenUrl;

		BitlyService(String shortenUrl)
		{
			this.shortenUrl = shortenUrl;
		}
	}

	/** The service every instance asks. */
	public static BitlyService service = BitlyService.BITLY;

	private String login;
	private String apiKey;

	public BitlyAndroid(String login, String apiKey)
	{
		this.login = login;
		this.apiKey = apiKey;
	}

	/** Asks the shortener for the short form of the URL; throws when it gives none. */
	public String getShortUrl(String longUrl) throws Exception
	{
		// Each value is URL-encoded; format=txt asks for the short link alone as text, which is
		// why the answer is only trimmed.
		URL url = new URL(service.shortenUrl + "?login=" + URLEncoder.encode(login, "UTF-8") + "&apiKey="
				+ URLEncoder.encode(apiKey, "UTF-8") + "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8")
				+ "&format=txt");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Shortener answered " + connection.getResponseCode());
			}
			return XmlSaxParser.convertStreamToString(connection.getInputStream()).trim();
		}
		finally
		{
			// Runs on success, on the status error and on a failed read.
			connection.disconnect();
		}
	}
}
