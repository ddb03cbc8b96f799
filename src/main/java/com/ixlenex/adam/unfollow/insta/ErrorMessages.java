package com.ixlenex.adam.unfollow.insta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ixlenex.adam.unfollow.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessages
{
	/**
	 * The service's "message" from the body of the error reply, else the error's own message.
	 */
	public static String messageOf(VolleyError error)
	{
		if (error.networkResponse != null && error.networkResponse.data != null)
		{
			try
			{
				String message = new JSONObject(new String(error.networkResponse.data)).optString("message");
				if (!TextUtils.isEmpty(message))
					return message;
			}
			catch (JSONException e)
			{
				AppLog.logError(e.toString());
			}
		}
		return error.getMessage();
	}

	/**
	 * Opens the page of the account with this user name in a viewer.
	 */
	public static void openUserPage(Context context, String username)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.instagram.com/" + username + "/")));
	}
}
