/*
 * Wraps the follower, following and unfollow calls to the Instagram private API as queued Volley
 * requests whose results come back through ResultCallback. Follower and following lists are paged:
 * a fetch*Page method asks for one page by max_id, a fetchAll* method chains pages by passing each
 * page's nextMaxId to the next request, and getAll* gathers the users and reports once. All
 * requests read the signed-in user id, uuid and CSRF cookie from Instagram.instance, so a session
 * must be loaded or logged in before any call.
 */
package com.ixlenex.adam.unfollow.insta;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlenex.adam.unfollow.model.Friend;
import com.ixlenex.adam.unfollow.model.FollowersPage;
import com.ixlenex.adam.unfollow.model.FriendshipStatus;
import com.ixlenex.adam.unfollow.util.AppLog;
import com.ixlenex.adam.unfollow.util.DefaultHeaders;
import com.ixlenex.adam.unfollow.util.RequestSigner;
import com.ixlenex.adam.unfollow.volley.VolleyWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoint of friendship API.
 */
public class FriendshipApi
{
	/**
	 * Receives the outcome of one asynchronous call; for a given call only one of the two methods
	 * is expected, and errors arrive as a readable message.
	 */
	public interface ResultCallback<T>
	{
		void onSuccess(T result);
		void onError(String error);
	}

	/**
	 * @param pk - the userId
	 */
	public static void unfollow(final long pk, final ResultCallback<FriendshipStatus> callback)
	{
		String url = "https://i.instagram.com/api/v1/friendships/destroy/" + pk + "/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						if (callback != null)
						{
							FriendshipStatus status = FriendshipStatus.parse(response);
							if (status != null)
								callback.onSuccess(status);
							else
								callback.onError("Unknown Error");
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						String errorMsg = ErrorMessages.messageOf(error);
						if (callback != null)
							callback.onError(errorMsg);
					}
				})
		{
			// Sends the shared default headers; no per-request header is added.
			@Override
			public Map<String, String> getHeaders()
			{
				return DefaultHeaders.build(null);
			}

			@Override
			protected Map<String, String> getParams()
			{
				// The unfollow form carries the session's uuid, user id and CSRF token next to the
				// target id, then the whole map goes to RequestSigner before Volley encodes it.
				Map<String, String> origin = new HashMap<>();

				origin.put("_uuid", Instagram.instance.mUuid);
				origin.put("_uid", String.valueOf(Instagram.instance.mUser.userId));
				origin.put("_csrftoken", Instagram.instance.getCsrfToken());
				origin.put("user_id", String.valueOf(pk));

				return RequestSigner.sign(origin);
			}
		};

		VolleyWrapper.instance.addRequest(stringRequest);
	}

	/**
	 * Collects every follower of the signed-in user into one list and calls onSuccess once, after
	 * the page whose nextMaxId is empty. For pages of 200, 200 and 57 users with next ids "a", "b"
	 * and "", the list grows to 200, 400 and 457 and only the last page triggers the report. An
	 * error on any page reports only onError, and the users gathered so far are not delivered.
	 */
	public static void getAllFollowers(final ResultCallback<List<Friend>> callback)
	{
		final List<Friend> allFollowers = new ArrayList<>();
		fetchAllFollowers("", new ResultCallback<FollowersPage>()
		{
			@Override
			public void onSuccess(FollowersPage result)
			{
				if (callback != null)
				{
					// Pages arrive in request order because fetchAllFollowers queues the next page
					// only after this callback returns for the current one.
					allFollowers.addAll(result.users);
					if (TextUtils.isEmpty(result.nextMaxId))
					{
						callback.onSuccess(allFollowers);
					}
				}
			}

			@Override
			public void onError(String error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Same gathering as getAllFollowers, but over the accounts the user follows.
	 */
	public static void getAllFollowing(final ResultCallback<List<Friend>> callback)
	{
		final List<Friend> allFollowing = new ArrayList<>();
		fetchAllFollowing("", new ResultCallback<FollowersPage>()
		{
			@Override
			public void onSuccess(FollowersPage result)
			{
				if (callback != null)
				{
					allFollowing.addAll(result.users);
					if (TextUtils.isEmpty(result.nextMaxId))
					{
						callback.onSuccess(allFollowing);
					}
				}
			}

			@Override
			public void onError(String error)
			{
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Requests one page of followers; an empty max_id asks for the first page.
	 */
	private static void fetchFollowersPage(String max_id, final ResultCallback<FollowersPage> callback)
	{
		String url = "https://i.instagram.com/api/v1/friendships/" + Instagram.instance.mUser.userId
				+ "/followers/?max_id=" + max_id;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						AppLog.logResponse(response);
						if (callback != null)
						{
							// An empty body is treated as a failure rather than parsed into an
							// empty page.
							if (!TextUtils.isEmpty(response))
							{
								FollowersPage page = FollowersPage.parse(response);
								callback.onSuccess(page);
							}
							else
							{
								callback.onError("Unknown Error");
							}
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						String errorMsg = ErrorMessages.messageOf(error);
						AppLog.logError(errorMsg);
						if (callback != null)
							callback.onError(errorMsg);
					}
				})
		{
			@Override
			public Map<String, String> getHeaders()
			{
				return DefaultHeaders.build(null);
			}
		};

		VolleyWrapper.instance.addRequest(stringRequest);
	}

	/**
	 * Walks the follower pages one request at a time: each page is handed to the caller first,
	 * then the next page is requested with that page's nextMaxId, so recursion stops when the
	 * server returns no next id or a request fails.
	 */
	private static void fetchAllFollowers(final String max_id, final ResultCallback<FollowersPage> callback)
	{
		fetchFollowersPage(max_id, new ResultCallback<FollowersPage>()
		{
			@Override
			public void onSuccess(FollowersPage result)
			{
				if (callback != null)
				{
					callback.onSuccess(result);

					if (!TextUtils.isEmpty(result.nextMaxId))
						fetchAllFollowers(result.nextMaxId, callback);
				}
			}

			@Override
			public void onError(String error)
			{
				// Guarantees the caller never sees an empty error message.
				if (TextUtils.isEmpty(error))
					error = "Unknown Error";
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Requests one page of followed accounts, using the same page format as followers.
	 */
	private static void fetchFollowingPage(String max_id, final ResultCallback<FollowersPage> callback)
	{
		String url = "https://i.instagram.com/api/v1/friendships/" + Instagram.instance.mUser.userId
				+ "/following/?max_id=" + max_id;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						AppLog.logResponse(response);
						if (callback != null)
						{
							if (!TextUtils.isEmpty(response))
							{
								FollowersPage page = FollowersPage.parse(response);
								callback.onSuccess(page);
							}
							else
							{
								callback.onError("Unknown Error");
							}
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						String errorMsg = ErrorMessages.messageOf(error);
						AppLog.logError(errorMsg);
						if (callback != null)
							callback.onError(errorMsg);
					}
				})
		{
			@Override
			public Map<String, String> getHeaders()
			{
				return DefaultHeaders.build(null);
			}
		};

		VolleyWrapper.instance.addRequest(stringRequest);
	}
	/**
	 * Pages through followed accounts exactly as fetchAllFollowers does for followers.
	 */
	private static void fetchAllFollowing(final String max_id, final ResultCallback<FollowersPage> callback)
	{
		fetchFollowingPage(max_id, new ResultCallback<FollowersPage>()
		{
			@Override
			public void onSuccess(FollowersPage result)
			{
				if (callback != null)
				{
					callback.onSuccess(result);

					if (!TextUtils.isEmpty(result.nextMaxId))
						fetchAllFollowing(result.nextMaxId, callback);
				}
			}

			@Override
			public void onError(String error)
			{
				if (TextUtils.isEmpty(error))
					error = "Unknown Error";
				if (callback != null)
				{
					callback.onError(error);
				}
			}
		});
	}



}
