/*
 * Robolectric tests of the main screen's unfollow list and Me tab against ServiceStandIn. They
 * check which accounts are listed, users handed over before the fragment has a view, errors shown
 * as toasts, the states of the unfollow button, row reuse while a request runs, and the intents
 * that rows and buttons start. openMain signs in and waits for the progress view to go, taken as
 * the list having loaded or failed.
 */
package com.ixlenex.adam.unfollow;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.follow.assisrtant.R;
import com.ixlenex.adam.unfollow.insta.FriendshipApi;
import com.ixlenex.adam.unfollow.model.Friend;
import com.ixlenex.adam.unfollow.ui.MainActivity;
import com.ixlenex.adam.unfollow.ui.UnfollowFragment;
import com.ixlenex.adam.unfollow.volley.VolleyWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnfollowTest
{
	/**
	 * Set by openMain and read by row.
	 */
	private MainActivity main;

	/**
	 * Opens the main screen as alice, who follows bob, carol, dave, erin and frank, and is followed
	 * by bob, dave and grace; the list comes over several pages.
	 */
	private void openMain(boolean withCookies) throws Exception
	{
		Screens.signIn();
		// Cleared after sign-in, so the list requests go out without a session and fail with
		// login_required.
		if (!withCookies)
			VolleyWrapper.instance.clearCookies();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View progress = main.findViewById(R.id.id_progressbar_rl);
		// The progress view is taken as gone once the load has ended, whether it succeeded or
		// failed.
		Screens.waitFor(() -> progress.getVisibility() == View.GONE);
	}

	private View row(String userName)
	{
		RecyclerView list = (RecyclerView) main.findViewById(R.id.id_recyclerview);
		// Only rows the RecyclerView holds as children are searched, so an account scrolled away
		// or not yet laid out throws even though it is in the data.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.id_name)).getText().toString().equals(userName))
				return row;
		}
		throw new AssertionError("no row of " + userName);
	}

	private static Intent nextIntent()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listShowsFollowedAccountsThatDontFollowBack() throws Exception
	{
		openMain(true);
		// Each row gives full name, user name and the button label, in the order of the following
		// list.
		assertEquals(Arrays.asList("Carol King", "carol", "Unfollow", "Erin Bow", "erin", "Unfollow", "Frank Field", "frank", "Unfollow"),
				Screens.texts(main.findViewById(R.id.id_recyclerview)));
	}

	@Test
	public void usersDeliveredBeforeTheListExistsShowOnceItDoes() throws Exception
	{
		Friend carol = new Friend();
		carol.userName = "carol";
		UnfollowFragment fragment = UnfollowFragment.newInstance();
		// Called before the fragment has a view; the count after commitNow shows the users were
		// kept and handed to the adapter once the list existed.
		fragment.showUsers(Arrays.asList(carol));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.id_recyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void listErrorShowsToast() throws Exception
	{
		openMain(false);
		// The toast carries the service's message for the failed list request.
		assertEquals("login_required", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unfollowButtonUnfollowsAtServiceOrComesBack() throws Exception
	{
		openMain(true);
		final View carol = row("carol");
		carol.findViewById(R.id.id_unfollow).performClick();
		Screens.waitFor(() -> carol.findViewById(R.id.id_ok).getVisibility() == View.VISIBLE);
		// On success the ok mark replaces the button.
		assertEquals(View.GONE, carol.findViewById(R.id.id_unfollow).getVisibility());

		List<String> following = new ArrayList<>();
		// Fetched afresh: carol is gone and the rest keep their order.
		for (Friend friend : (List<Friend>) Screens.await(FriendshipApi::getAllFollowing))
			following.add(friend.userName);
		assertEquals(Arrays.asList("bob", "dave", "erin", "frank"), following);

		// Without cookies erin's unfollow fails, so her button must come back, the ok mark stay
		// hidden and the error show as a toast.
		VolleyWrapper.instance.clearCookies();
		final View erin = row("erin");
		erin.findViewById(R.id.id_unfollow).performClick();
		Screens.waitFor(() -> erin.findViewById(R.id.id_unfollow).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, erin.findViewById(R.id.id_ok).getVisibility());
		assertEquals("login_required", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unfollowResultShowsOnItsOwnRowWhenTheRowIsReused() throws Exception
	{
		openMain(true);
		List<Friend> following = (List<Friend>) Screens.await(FriendshipApi::getAllFollowing);
		// Index 1 is carol. The same object sits in the sublist shown below, so its state can be
		// watched after its row is reused.
		final Friend carol = following.get(1);
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof UnfollowFragment)
				((UnfollowFragment) fragment).showUsers(following.subList(1, 4));
		// One row shows at a time, and a row scrolled away goes straight back for reuse.
		final RecyclerView list = (RecyclerView) main.findViewById(R.id.id_recyclerview);
		final int height = row("carol").getHeight();
		// With no view cache, a row scrolled away goes straight to the recycled pool and is bound
		// again to another account.
		list.setItemViewCacheSize(0);
		list.getLayoutParams().height = height;
		list.requestLayout();
		// The list is one row tall, so only one child should remain after layout.
		Screens.waitFor(() -> list.getChildCount() == 1);

		row("carol").findViewById(R.id.id_unfollow).performClick();
		// Two scrolls of one row each move past carol and dave to erin while carol's request is
		// still running.
		list.scrollBy(0, height);
		list.scrollBy(0, height);
		// State 2 means carol was unfollowed.
		Screens.waitFor(() -> carol.state == 2);
		// Erin's row, possibly the view carol had, must still show her own Unfollow button and no
		// ok mark.
		assertEquals(Arrays.asList("Erin Bow", "erin", "Unfollow"), Screens.texts(list));
	}

	@Test
	public void tappingRowOpensAccountPage() throws Exception
	{
		openMain(true);
		row("frank").performClick();
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The address is the account page that ErrorMessages.openUserPage builds from the user
		// name.
		assertEquals("https://www.instagram.com/frank/", intent.getDataString());
	}

	@Test
	public void meTabShowsProfileOpensOwnPageAndRates() throws Exception
	{
		openMain(true);
		// alice's full name as the service gives it.
		assertEquals("Alice Liddell", ((TextView) main.findViewById(R.id.id_username)).getText().toString());

		main.findViewById(R.id.id_profile_rl).performClick();
		assertEquals("https://www.instagram.com/alice/", nextIntent().getDataString());

		main.findViewById(R.id.id_rate).performClick();
		Intent rate = nextIntent();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The market link carries the app's own package name.
		assertEquals("market://details?id=com.follow.assisrtant", rate.getDataString());
	}
}
