package com.garvivik.newsroom.android.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Robolectric's own shadows of TabHost, TabSpec and ActivityGroup are fakes that
 * never start a tab's Intent. These replace them (named in robolectric.properties), so that the
 * framework's own code runs and MainActivity's tabs start their activities as on a device.
 */
public class RealTabHostShadows
{
	/** Lets TabHost's real code run. */
	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup
	{
	}

	/** Lets TabSpec's real code run. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec
	{
	}

	/** getParent() falls back to the mParent field that LocalActivityManager sets. */
	@Implements(Activity.class)
	public static class ShadowChildActivity extends ShadowActivity
	{
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent()
		{
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** Lets ActivityGroup's real code run. */
	@Implements(ActivityGroup.class)
	public static class ShadowRealActivityGroup extends ShadowChildActivity
	{
	}

	/** On SDK 35 a tab's Intent is no SDK sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			return false;
		}
	}
}
