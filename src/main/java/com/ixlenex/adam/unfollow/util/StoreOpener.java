package com.ixlenex.adam.unfollow.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StoreOpener
{
	/**
	 * Opens this app's page in the app store.
	 */
	public static void openStore(Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
