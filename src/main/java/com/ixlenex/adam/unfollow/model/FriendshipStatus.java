/*
 * Turns a reply to a friendship call into a follow flag; malformed JSON gets a printed stack trace
 * and, like a reply without "friendship_status", gives null.
 */
package com.ixlenex.adam.unfollow.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipStatus
{
	public boolean following;

	/**
	 * Returns null when the reply holds no "friendship_status" object.
	 */
	public static FriendshipStatus parse(String json)
	{
		try
		{
			JSONObject jsonStatus = new JSONObject(json).optJSONObject("friendship_status");
			if (jsonStatus != null)
			{
				FriendshipStatus status = new FriendshipStatus();
				// optBoolean gives false when "following" is missing or not a boolean.
				status.following = jsonStatus.optBoolean("following");
				return status;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
