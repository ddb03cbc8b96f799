package com.ixlenex.adam.unfollow.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the params of a POST into the signed form fields the service takes: the params as JSON,
 * signed with HMAC-SHA256 under the app's key.
 */
public class RequestSigner
{
	public static final String SIGN_KEY = "3b0f5c6e1a9d4c27b8e2f70d5a6c9e1f4b7d2a8c0e3f6b9d1c4a7e0f2b5d8c1a";
	public static final String SIGN_KEY_VERSION = "4";

	public static Map<String, String> sign(Map<String, String> params)
	{
		String json = new JSONObject(params).toString();
		Map<String, String> fields = new HashMap<>();
		fields.put("signed_body", hmacSha256(json) + "." + json);
		fields.put("ig_sig_key_version", SIGN_KEY_VERSION);
		return fields;
	}

	/**
	 * The signature of data under the app's key, in lower-case hex.
	 */
	public static String hmacSha256(String data)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SIGN_KEY.getBytes("UTF-8"), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
