package com.ixlenex.adam.unfollow.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of followers or following; nextMaxId is the cursor of the next page, empty on the last.
 */
public class FollowersPage
{
	public List<Friend> users = new ArrayList<>();
	public String nextMaxId = "";

	/**
	 * Never returns null. Malformed JSON gives an empty last page.
	 */
	public static FollowersPage parse(String json)
	{
		FollowersPage page = new FollowersPage();

		try
		{
			JSONObject jsonResp = new JSONObject(json);
			JSONArray jsonUsers = jsonResp.optJSONArray("users");
			for (int i = 0; jsonUsers != null && i < jsonUsers.length(); i++)
			{
				JSONObject jsonUser = jsonUsers.getJSONObject(i);
				Friend friend = new Friend();
				friend.userId = jsonUser.optLong("pk");
				friend.userName = jsonUser.optString("username");
				friend.fullName = jsonUser.optString("full_name");
				friend.profilePicUrl = jsonUser.optString("profile_pic_url");
				page.users.add(friend);
			}
			page.nextMaxId = jsonResp.optString("next_max_id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return page;
	}
}
