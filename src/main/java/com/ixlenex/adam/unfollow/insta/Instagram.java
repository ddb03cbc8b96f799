/*
 * Holds the single signed-in Instagram session for the app: the user's profile fields and a uuid,
 * which FriendshipApi reads when building requests. login fills them from the server reply and
 * saves them to default SharedPreferences, loadSession restores them at startup, and logout wipes
 * them before telling the server. isLoggedIn is the one test of a session, based only on a
 * non-empty username.
 */
package com.ixlenex.adam.unfollow.insta;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlenex.adam.unfollow.UnApplication;
import com.ixlenex.adam.unfollow.util.AppLog;
import com.ixlenex.adam.unfollow.util.DefaultHeaders;
import com.ixlenex.adam.unfollow.util.RequestSigner;
import com.ixlenex.adam.unfollow.volley.VolleyWrapper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public enum  Instagram
{
	instance;

	public static class UserInfo
	{
		public String username;
		public String profilePicUrl;
		public String fullName;
		public long userId;

		/**
		 * Reads the "logged_in_user" object of a login reply; a reply without it, or text that is
		 * not JSON, yields a UserInfo with no username, which isLoggedIn treats as signed out.
		 */
		public static UserInfo fromJson(String json)
		{
			UserInfo user = new UserInfo();

			try
			{
				JSONObject jsonResp = new JSONObject(json);
				JSONObject jsonUser = jsonResp.optJSONObject("logged_in_user");
				if (jsonUser != null)
				{
					user.username = jsonUser.optString("username");
					user.profilePicUrl = jsonUser.optString("profile_pic_url");
					user.fullName = jsonUser.optString("full_name");
					user.userId = jsonUser.optLong("pk");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return user;
		}
	}

	public interface AuthCallback
	{
		void onSuccess();
		void onError(String error);
	}

	/**
	 * Replaced rather than edited by login, logout and clearSession; loadSession instead writes
	 * into the current object.
	 */
	public UserInfo mUser = new UserInfo();
	public String mUuid = "";

	private void saveSession()
	{
		// Stores the five session values under fixed keys that loadSession reads back; apply
		// writes them to disk asynchronously.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UnApplication.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("sp_key_name", mUser.username);
		edit.putString("sp_key_fullname", mUser.fullName);
		edit.putLong("sp_key_id", mUser.userId);
		edit.putString("sp_key_url", mUser.profilePicUrl);
		edit.putString("sp_key_uuid", mUuid);
		SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
	}

	private void clearSession()
	{
		mUser = new UserInfo();
		mUuid = "";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UnApplication.getContext());
		SharedPreferences.Editor edit = prefs.edit();
		// Clears the whole default preferences file, so any other values the app keeps there are
		// erased too.
		edit.clear();
		SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
	}

	private void resetState()
	{
	}

	/**
	 * Requires the process-wide CookieHandler to be a CookieManager; the cookie name is matched
	 * ignoring case, and an empty string is returned when no such cookie is stored.
	 */
	public String getCsrfToken()
	{
		CookieManager cookieManager = (CookieManager)CookieHandler.getDefault();
		List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
		for (HttpCookie cookie : cookies)
		{
			if ("csrftoken".equalsIgnoreCase(cookie.getName()))
			{
				return cookie.getValue();
			}
		}
		return "";
	}

	/**
	 * 登出并清空会话状态。
	 */
	public void logout(final AuthCallback callback)
	{
		// The local session is dropped before the request is sent, so the app is signed out
		// locally even when the server call fails.
		clearSession();
		resetState();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://i.instagram.com/api/v1/accounts/logout/",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						AppLog.logResponse(response);
						// Stored cookies, including the CSRF token, are removed only after the
						// server confirms the logout.
						VolleyWrapper.instance.clearCookies();

						if (callback != null)
							callback.onSuccess();

						mUser = new UserInfo();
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
	 * Sends the credentials with a fresh guid and matching device id, then on a reply holding a
	 * user saves the session and reports success.
	 */
	public void login(final String username, final String password, final AuthCallback callback)
	{
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://i.instagram.com/api/v1/accounts/login/",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						AppLog.logResponse(response);
						// mUser is overwritten even when the reply holds no user, which leaves the
						// instance signed out.
						mUser = UserInfo.fromJson(response);
						// A reply without its user, such as a challenge, signs no one in.
						if (!isLoggedIn())
						{
							if (callback != null)
								callback.onError("Login failed");
							return;
						}
						// The session uuid is generated here, separately from the guid sent with
						// the credentials.
						mUuid = UUID.randomUUID().toString();

						saveSession();

						if (callback != null)
							callback.onSuccess();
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

			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> origin = new HashMap<>();
				// A new guid is made each time Volley asks for the parameters.
				String guid = UUID.randomUUID().toString();

				origin.put("username", username);
				origin.put("password", password);
				origin.put("guid", guid);
				origin.put("device_id", "android-" + guid);

				return RequestSigner.sign(origin);
			}
		};

		VolleyWrapper.instance.addRequest(stringRequest);
	}

	public boolean isLoggedIn()
	{
		return !TextUtils.isEmpty(mUser.username);
	}

	/**
	 * Without saved values the user id becomes -1 and the other fields become empty, so isLoggedIn
	 * returns false.
	 */
	public void loadSession()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UnApplication.getContext());
		mUser.userId = prefs.getLong("sp_key_id", -1);
		mUser.username = prefs.getString("sp_key_name", "");
		mUser.fullName = prefs.getString("sp_key_fullname", "");
		mUser.profilePicUrl = prefs.getString("sp_key_url", "");
		mUuid = prefs.getString("sp_key_uuid", "");
	}
}
