package com.ixlenex.adam.unfollow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlenex.adam.unfollow.insta.FriendshipApi;
import com.ixlenex.adam.unfollow.insta.Instagram;
import com.ixlenex.adam.unfollow.ui.InstaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests do as a person and a launcher would: start the screen the app asks
 * for, read what a screen shows, wait for the service's replies.
 */
public class Screens
{
	/**
	 * Launches the app from InstaActivity as a launcher does, naming a skin package if one is given,
	 * and starts the screen it opens.
	 */
	public static Activity launch(String skinPackage) throws ClassNotFoundException
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (skinPackage != null)
			launcher.putExtra("bundle_key_package_name", skinPackage);
		assertTrue(Robolectric.buildActivity(InstaActivity.class, launcher).setup().get().isFinishing());
		return next();
	}

	/**
	 * Starts the activity that the app asked for last.
	 */
	public static Activity next() throws ClassNotFoundException
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The texts, and the hints of fields, of the shown views under view, in order.
	 */
	public static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextInputLayout)
			texts.add("[" + ((TextInputLayout) view).getHint() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/**
	 * Runs the main thread's tasks, as the service's replies come in, until done holds, for ten
	 * seconds at most.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Makes a call of FriendshipApi and waits for what its callback gets: the result, or the error.
	 */
	public static <T> Object await(Consumer<FriendshipApi.ResultCallback<T>> call) throws InterruptedException
	{
		final Object[] got = new Object[1];
		call.accept(new FriendshipApi.ResultCallback<T>()
		{
			@Override
			public void onSuccess(T result)
			{
				got[0] = result;
			}

			@Override
			public void onError(String error)
			{
				got[0] = error;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/**
	 * Signs in as alice, who follows five accounts of which two follow her back.
	 */
	public static void signIn() throws InterruptedException
	{
		Instagram.instance.login("alice", "wonderland", null);
		waitFor(Instagram.instance::isLoggedIn);
	}
}
