package com.ixlenex.adam.unfollow.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every request to the service sends, with the extra ones given, if any.
 */
public class DefaultHeaders
{
	public static Map<String, String> build(Map<String, String> extra)
	{
		Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", "Instagram 10.3.2 Android");
		headers.put("Accept-Language", "en-US");
		if (extra != null)
			headers.putAll(extra);
		return headers;
	}
}
