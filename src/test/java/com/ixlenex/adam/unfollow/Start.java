package com.ixlenex.adam.unfollow;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches the app from InstaActivity as a launcher does, against the
 * service stand-in, and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void launch() throws Exception
	{
		Activity screen = Screens.launch(null);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Screens.texts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
	}
}
