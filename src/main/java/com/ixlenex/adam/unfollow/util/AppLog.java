/*
 * Writes debug and error lines to the Android log under one tag, the responses and errors with a
 * fixed prefix.
 */
package com.ixlenex.adam.unfollow.util;

import android.util.Log;

public class AppLog
{
	private static final String TAG = "UnFollow";

	public static void logResponse(String response)
	{
		Log.d(TAG, "response: " + response);
	}

	public static void logError(String error)
	{
		Log.e(TAG, "error: " + error);
	}

	public static void debug(String message)
	{
		Log.d(TAG, message);
	}
}
