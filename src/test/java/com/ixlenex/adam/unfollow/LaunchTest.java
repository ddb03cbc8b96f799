/*
 * Robolectric tests of where a launch leads and of skin colours. Without a session the launch
 * opens sign-in, and with one it opens the main screen. The main screen's indicator shows two tab
 * labels. A skin package, faked by installing a package and registering Resources for it, colours
 * the sign-in screen, while an uninstalled package name leaves the app's own colour.
 */
package com.ixlenex.adam.unfollow;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.follow.assisrtant.R;
import com.ixlenex.adam.unfollow.ui.LoginActivity;
import com.ixlenex.adam.unfollow.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchOpensSignInWithoutSessionAndMainWithOne() throws Exception
	{
		assertEquals(LoginActivity.class, Screens.launch("").getClass());
		Screens.signIn();
		// The same launch now lands on the main screen because signIn waited until the session was
		// set.
		assertEquals(MainActivity.class, Screens.launch("").getClass());
	}

	@Test
	public void mainScreenShowsTabs() throws Exception
	{
		Screens.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("UnFollow", "Me"), Screens.texts(main.findViewById(R.id.id_indicator)));
	}

	@Test
	public void signInScreenTakesColourOfInstalledSkin() throws Exception
	{
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.example.skin.red";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
		// The Resources registered here for the package name are what the app's skin lookup is
		// expected to get for this package.
		ShadowPackageManager.resources.put(skin.packageName, new Resources(RuntimeEnvironment.getApplication().getAssets(), null, null)
		{
			@Override
			public int getIdentifier(String name, String defType, String defPackage)
			{
				// Only colorPrimary looked up in this package gets an id (1). Every other name
				// gives 0, which Skin.getColor treats as missing and falls back to the app's own
				// colour.
				return name.equals("colorPrimary") && defPackage.equals("com.example.skin.red") ? 1 : 0;
			}

			@Override
			public int getColor(int id)
			{
				// Any id reads as red, so red on screen can only come from this skin.
				return Color.RED;
			}
		});

		Activity login = Screens.launch(skin.packageName);
		// Both the status bar and the user-name field are expected to take colorPrimary from the
		// skin.
		assertEquals(Color.RED, login.getWindow().getStatusBarColor());
		assertEquals(Color.RED, ((TextView) login.findViewById(R.id.id_loginname)).getCurrentTextColor());

		int own = login.getResources().getColor(R.color.colorPrimary);
		// No package of this name is installed, so the password field must show the app's own
		// colorPrimary read just above.
		assertEquals(own, ((TextView) Screens.launch("com.example.unknown").findViewById(R.id.id_passwd)).getCurrentTextColor());
	}
}
