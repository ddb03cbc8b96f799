/*
 * The two fetches run one after the other: the followers call is made only inside the success
 * callback of the following call, so a failure of the first skips the second, and either error
 * text goes straight to view.showError.
 */
package com.ixlenex.adam.unfollow.presenter;

import android.app.Activity;

import com.ixlenex.adam.unfollow.insta.FriendshipApi;
import com.ixlenex.adam.unfollow.model.Friend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gets every page of the user's following, then of the followers, and hands the view the accounts
 * the user follows that don't follow back, in the order the service gave them.
 */
public class UnfollowPresenter implements UnfollowContract.Presenter
{
	private final UnfollowContract.View<List<Friend>> view;

	private Activity activity;

	public UnfollowPresenter(UnfollowContract.View<List<Friend>> view)
	{
		this.view = view;
	}

	@Override
	public void attachActivity(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void start()
	{
		FriendshipApi.getAllFollowing(new FriendshipApi.ResultCallback<List<Friend>>()
		{
			@Override
			public void onSuccess(final List<Friend> following)
			{
				FriendshipApi.getAllFollowers(new FriendshipApi.ResultCallback<List<Friend>>()
				{
					@Override
					public void onSuccess(List<Friend> followers)
					{
						// A hash set of follower ids makes each lookup below take constant time;
						// accounts match by userId, not by name.
						Set<Long> followerIds = new HashSet<>();
						for (Friend follower : followers)
							followerIds.add(follower.userId);

						List<Friend> notFollowingBack = new ArrayList<>();
						for (Friend friend : following)
						{
							// Following bob, carol, dave, erin and frank, with followers bob, dave
							// and grace, leaves carol, erin and frank; grace is never listed.
							if (!followerIds.contains(friend.userId))
								notFollowingBack.add(friend);
						}
						// The list can be empty when everyone followed follows back; it is still
						// handed to the view.
						view.showUsers(notFollowingBack);
					}

					@Override
					public void onError(String error)
					{
						view.showError(error);
					}
				});
			}

			@Override
			public void onError(String error)
			{
				view.showError(error);
			}
		});
	}
}
