/*
 * Keeps state that every screen shares for the life of the process. onCreate records the SDK
 * level, caches the sounds switch and loads every raw sound into one SoundPool; playSound then
 * maps a sound_ index to the pool id loaded at that index. Each setting is read from, and written
 * straight to, one private preferences file, and every write is committed synchronously. The
 * update count lives only in memory.
 */
package com.garvivik.newsroom.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Application object shared by every screen: the click and sweep sounds, the settings kept in the
 * "news_room" preferences, the open article's link and title, and the launcher's update count.
 */
public class ApplicationEx extends Application
{
	private static final String PREFERENCES_NAME = "news_room";
	public static final String KEY_TWITTER_LOGIN = "TWITTER_LOGIN";
	private static final String KEY_FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
	private static final String KEY_BRIGHTNESS = "BRIGHTNESS";
	private static final String KEY_FONT_SIZE = "FONT_SIZE";
	private static final String KEY_SOUNDS = "SOUNDS";
	private static final String KEY_ANDROID_VERSION = "ANDROID_VERSION";
	private static final String KEY_ARTICLE_LINK = "ARTICLE_LINK";
	private static final String KEY_ARTICLE_TITLE = "ARTICLE_TITLE";

	/** Indexes into the sound pool, in the order of the raw sounds below. */
	public static final int sound_click = 0;
	public static final int sound_spin = 1;
	public static final int sound_sweepin = 2;
	public static final int sound_sweepout = 3;
	public static final int sound_switchoff = 4;
	public static final int sound_switchon = 5;
	/**
	 * The order here must match the sound_ values, because playSound uses those values as indexes
	 * into the ids loaded from this array.
	 */
	private static final int[] SOUND_RESOURCES = { R.raw.sounds_scaniaclick, R.raw.sounds_scaniaspin,
			R.raw.sounds_scaniasweepin, R.raw.sounds_scaniasweepout, R.raw.sounds_scaniaswitchoff,
			R.raw.sounds_scaniaswitchon };

	private SoundPool mSoundPool;
	private int[] mSoundIds = new int[SOUND_RESOURCES.length];
	/**
	 * A cached copy of the sounds preference, kept in step by setSoundon, so playing a sound never
	 * reads the preferences.
	 */
	private boolean isSoundOn;
	/**
	 * Held in memory only: it is back to 0 each time the process starts, until SplashActivity's
	 * update task sets it.
	 */
	private int mUpdateNum = 0;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Overwritten on every start, so readAndroidVersionFromSharedPreferences gives the running
		// SDK level once onCreate has run.
		getPreferences().edit().putInt(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT).commit();
		isSoundOn = readSoundsFromSharedPreferences();
		// Up to six streams play at once, one for each sound.
		mSoundPool = new SoundPool(SOUND_RESOURCES.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUND_RESOURCES.length; i++)
		{
			// SoundPool.load decodes asynchronously, so a play asked for before a sample has
			// finished loading may stay silent.
			mSoundIds[i] = mSoundPool.load(this, SOUND_RESOURCES[i], 1);
		}
	}

	private SharedPreferences getPreferences()
	{
		return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Plays one of the sound_ ids; silent while the sounds are switched off.
	 */
	public void playSound(int sound)
	{
		if (isSoundOn)
		{
			// Full volume on both channels, priority 1, no loop and normal rate; a value outside
			// sound_click..sound_switchon throws ArrayIndexOutOfBoundsException.
			mSoundPool.play(mSoundIds[sound], 1f, 1f, 1, 0, 1f);
		}
	}

	public void setSoundon(boolean on)
	{
		// The cached flag changes first so that playSound follows at once; the choice is then
		// stored for the next start.
		isSoundOn = on;
		getPreferences().edit().putBoolean(KEY_SOUNDS, on).commit();
	}

	public boolean readSoundsFromSharedPreferences()
	{
		// Sounds stay on until they are switched off.
		return getPreferences().getBoolean(KEY_SOUNDS, true);
	}

	public float readBrightnessFromSharedPreferences()
	{
		return getPreferences().getFloat(KEY_BRIGHTNESS, 0.6f);
	}

	public void saveBrightnessToSharedPreferences(float brightness)
	{
		getPreferences().edit().putFloat(KEY_BRIGHTNESS, brightness).commit();
	}

	public int readFontSizeFromSharedPreferences()
	{
		return getPreferences().getInt(KEY_FONT_SIZE, 16);
	}

	public void saveFontSizeToSharedPreferences(int size)
	{
		getPreferences().edit().putInt(KEY_FONT_SIZE, size).commit();
	}

	public boolean readFacebookFromSharedPreferences()
	{
		return getPreferences().getBoolean(KEY_FACEBOOK_LOGIN, false);
	}

	public void saveFacebookToSharedPreferences(boolean loggedIn)
	{
		getPreferences().edit().putBoolean(KEY_FACEBOOK_LOGIN, loggedIn).commit();
	}

	public boolean readTwitterFromSharedPreferences()
	{
		return getPreferences().getBoolean(KEY_TWITTER_LOGIN, false);
	}

	public void saveTwitterToSharedPreferences(boolean loggedIn)
	{
		getPreferences().edit().putBoolean(KEY_TWITTER_LOGIN, loggedIn).commit();
	}

	public int readAndroidVersionFromSharedPreferences()
	{
		return getPreferences().getInt(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT);
	}

	public String readLinkSharedPreferences()
	{
		// Empty when no article link has been saved.
		return getPreferences().getString(KEY_ARTICLE_LINK, "");
	}

	public void saveLinkSharedPreferences(String link)
	{
		getPreferences().edit().putString(KEY_ARTICLE_LINK, link).commit();
	}

	public String readTitleSharedPreferences()
	{
		return getPreferences().getString(KEY_ARTICLE_TITLE, "");
	}

	public void saveTitleSharedPreferences(String title)
	{
		getPreferences().edit().putString(KEY_ARTICLE_TITLE, title).commit();
	}

	/** The number of articles the launcher added or changed on this start. */
	public int getUpdateNum()
	{
		return mUpdateNum;
	}

	public void setUpdateNum(int num)
	{
		mUpdateNum = num;
	}

	public boolean isInternetConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, which counts as offline.
		return info != null && info.isConnected();
	}
}
