/*
 * Drives the settings popup and the share popup from the action bar. The settings tests check that
 * brightness, font size and sounds take effect and persist in shared preferences. They also check
 * that the Facebook and Twitter toggles log in when the test plays the service's side in the
 * dialog's WebView, and log out on the next click. The share tests open an article and check the
 * Facebook feed URL, the tweet URL with its shortened link and the mail Intent. They also check
 * that the tweet dialog can still be closed when the shortener is down.
 */
package com.garvivik.newsroom.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvivik.newsroom.android.widget.FbCommentDialog;
import com.garvivik.newsroom.android.widget.FbDialog;
import com.garvivik.newsroom.android.widget.TwitterShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.net.URLEncoder;

import standin.StandInServer;

public class SettingsAndShareTest extends AppTestCase
{
	private static View settings(MainActivity main)
	{
		// Each click opens a new popup, so the latest one is the one just shown and callers get a
		// fresh view tree on every call.
		main.findViewById(R.id.ib_actionbar_settings).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	/** The WebView that a dialog shows its page in. */
	private static WebView webViewOf(View view)
	{
		return viewOf(view, WebView.class);
	}

	/** The first view of the type in the tree. */
	private static <T extends View> T viewOf(View view, Class<T> type)
	{
		// Depth-first with parents before children, so the match nearest the top of the tree and
		// earliest among siblings wins; null when the tree has none.
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = viewOf(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void settingsKeepBrightnessFontSizeAndSoundsAndShowUpdates() throws Exception
	{
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
		MainActivity main = launch();
		View popup = settings(main);
		// The 12 articles stored by launch count as updates since last use.
		assertEquals("12", ((TextView) popup.findViewById(R.id.tv_update_since_last_use)).getText());

		SeekBar brightness = (SeekBar) popup.findViewById(R.id.sb_brightness);
		assertEquals(40, brightness.getProgress());
		brightness.setProgress(60);
		// setProgress does not call onStopTrackingTouch, which is where the change takes effect
		// here, so the test calls the listener itself.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		// Progress 60 must give a window brightness of 0.8, and the same value must be stored.
		assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.8f, ((ApplicationEx) app()).readBrightnessFromSharedPreferences(), 0.001f);

		SeekBar fontSize = (SeekBar) popup.findViewById(R.id.sb_fontsize);
		fontSize.setProgress(2);
		shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
		// Progress 2 must be stored as font size 13.
		assertEquals(13, ((ApplicationEx) app()).readFontSizeFromSharedPreferences());

		// The application's SoundPool is read from its field so the sounds it played can be
		// checked.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(app(), "mSoundPool"));
		ToggleButton soundsToggle = (ToggleButton) popup.findViewById(R.id.tb_setting_sounds);
		assertTrue(soundsToggle.isChecked());
		soundsToggle.performClick();
		assertFalse(((ApplicationEx) app()).readSoundsFromSharedPreferences());
		// Forgets earlier sounds, so the check below sees only what the click made while sounds
		// were off.
		sounds.clearPlayed();
		main.findViewById(R.id.ib_actionbar_settings).performClick();
		assertFalse(sounds.wasResourcePlayed(R.raw.sounds_scaniaclick));
		soundsToggle.performClick();
		// Turning sounds back on plays the switch-on sound at once.
		assertTrue(sounds.wasResourcePlayed(R.raw.sounds_scaniaswitchon));

		// A new MainActivity, built without launch, must read brightness and font size back from
		// the preferences.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0.8f, again.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(2, ((SeekBar) settings(again).findViewById(R.id.sb_fontsize)).getProgress());
	}

	@Test
	public void facebookToggleLogsInThroughTheDialogAndOut() throws Exception
	{
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
		MainActivity main = launch();
		View toggle = settings(main).findViewById(R.id.tb_setting_fb);
		toggle.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FbDialog);
		WebView page = webViewOf(dialog.getWindow().getDecorView());
		// A click while logged out opens the login page in the dialog's WebView.
		assertEquals(FbDialog.LOGIN_URL, shadowOf(page).getLastLoadedUrl());
		// the service's part: its sign-in page redirects with the session's values
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=abc&expires_in=0"));
		// Handling the success redirect closes the dialog and selects the toggle, and a popup
		// opened afresh must show it selected too.
		assertFalse(dialog.isShowing());
		assertTrue(toggle.isSelected());
		assertTrue(settings(main).findViewById(R.id.tb_setting_fb).isSelected());

		// A click while logged in logs out without a dialog and clears the stored flag.
		toggle.performClick();
		assertFalse(toggle.isSelected());
		assertFalse(((ApplicationEx) app()).readFacebookFromSharedPreferences());

		toggle.performClick();
		page = webViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// A redirect that carries an error instead of a token must leave the toggle off.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?error=access_denied");
		assertFalse(toggle.isSelected());
	}

	@Test
	public void facebookWithoutInternetPermissionShowsAlert() throws Exception
	{
		// With INTERNET denied, the toggle shows an alert instead of the login dialog.
		shadowOf(app()).denyPermissions(Manifest.permission.INTERNET);
		MainActivity main = launch();
		settings(main).findViewById(R.id.tb_setting_fb).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application requires permission to access the Internet", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void twitterToggleLogsInThroughTheDialogAndOut() throws Exception
	{
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
		MainActivity main = launch();
		View toggle = settings(main).findViewById(R.id.tb_setting_twitter);
		toggle.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TwitterShareDialog);
		WebView page = webViewOf(dialog.getWindow().getDecorView());
		assertEquals(TwitterShareDialog.SIGNIN_URI, shadowOf(page).getLastLoadedUrl());
		// The page finishing on LOGIN_URI, whatever its query, counts as signed in.
		shadowOf(page).getWebViewClient().onPageFinished(page, TwitterShareDialog.LOGIN_URI + "?original_referer=x");
		assertTrue(toggle.isSelected());
		assertTrue(((ApplicationEx) app()).readTwitterFromSharedPreferences());
		// A click while signed in signs out and clears the stored flag.
		toggle.performClick();
		assertFalse(toggle.isSelected());
		assertFalse(((ApplicationEx) app()).readTwitterFromSharedPreferences());
	}

	@Test
	public void sharingAnOpenArticle() throws Exception
	{
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
		MainActivity main = launch();
		main.openNewsDetail(102);
		settle();
		// The article's public link, which every share target must carry.
		String link = StandInServer.link(102);

		main.findViewById(R.id.ib_actionbar_share).performClick();
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		// All three targets are clicked on the same share popup.
		share.getContentView().findViewById(R.id.share_facebook_layout).performClick();
		Dialog fb = ShadowDialog.getLatestDialog();
		assertTrue(fb instanceof FbCommentDialog);
		// URLEncoder form-encodes the link, so the expected URL is built the same way.
		assertEquals(FbCommentDialog.FEED_URL + URLEncoder.encode(link, "UTF-8"),
				shadowOf(webViewOf(fb.getWindow().getDecorView())).getLastLoadedUrl());

		share.getContentView().findViewById(R.id.share_twitter_layout).performClick();
		WebView tweet = webViewOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String shareUrl = shadowOf(tweet).getLastLoadedUrl();
		// The link is first shortened through bit.ly (any word characters as its code). The title
		// is percent-encoded with %20 for spaces, and counturl carries the full link in Uri.encode
		// form.
		assertTrue(shareUrl, shareUrl.matches("https://twitter.com/share\\?url=http%3A%2F%2Fbit.ly%2F\\w+&text=City%20bus%20fleet%20grows&counturl="
				+ Uri.encode(link)));

		share.getContentView().findViewById(R.id.share_email_layout).performClick();
		Intent mail = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		MailTo mailTo = MailTo.parse(mail.getDataString());
		assertEquals("City bus fleet grows", mailTo.getSubject());
		// The mail body is the title followed straight by the link, with nothing between them.
		assertEquals("City bus fleet grows" + link, mailTo.getBody());
	}

	@Test
	public void tweetDialogWhoseLinkCannotBeShortenedCanBeClosed() throws Exception
	{
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
		MainActivity main = launch();
		main.openNewsDetail(102);
		settle();
		// With the shortening service down, the tweet dialog gets no short link.
		server.setDown("api.bitly.com");
		main.findViewById(R.id.ib_actionbar_share).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_twitter_layout).performClick();
		Dialog tweet = ShadowDialog.getLatestDialog();
		// The first ImageView in the dialog's tree is taken as its close button; it must be
		// visible even though shortening failed.
		ImageView close = viewOf(tweet.getWindow().getDecorView(), ImageView.class);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertFalse(tweet.isShowing());
	}
}
