package com.ixlenex.adam.unfollow;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixlenex.adam.unfollow.insta.Instagram;
import com.ixlenex.adam.unfollow.volley.VolleyWrapper;

/**
 * Joins the parts at launch: Fresco, the request queue with its persistent cookies, and the saved
 * session.
 */
public class UnApplication extends Application
{
	private static Context context;

	public static Context getContext()
	{
		return context;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
		Fresco.initialize(this);
		VolleyWrapper.instance.initialize(this);
		Instagram.instance.loadSession();
	}
}
