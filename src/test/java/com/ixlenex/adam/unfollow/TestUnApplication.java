package com.ixlenex.adam.unfollow;

import com.facebook.soloader.SoLoader;
import com.ixlenex.adam.unfollow.standin.ServiceStandIn;

/**
 * Robolectric's application in place of UnApplication: the service stand-in is started with fresh
 * data, and SoLoader loads no native code, which Fresco can't have here.
 */
public class TestUnApplication extends UnApplication
{
	@Override
	public void onCreate()
	{
		SoLoader.setInTestMode();
		try
		{
			ServiceStandIn.start();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
