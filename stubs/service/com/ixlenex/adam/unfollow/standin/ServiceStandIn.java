/*
 * Stand-in for the photo-sharing service's API, which can't be reached here: an HTTP server on
 * 127.0.0.1 that serves the five calls the app makes (login, logout, followers, following and
 * unfollow) from the accounts and follows in stubs/service/accounts.json, and sends the app's
 * https addresses to itself inside this JVM.
 */
package com.ixlenex.adam.unfollow.standin;

import com.ixlenex.adam.unfollow.util.RequestSigner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStandIn
{
	/**
	 * Each page here holds at most two users, so even a short list takes several calls with
	 * max_id; the real service sends far more users per page.
	 */
	private static final int PAGE_SIZE = 2;
	private static final Pattern FRIENDS = Pattern.compile("/api/v1/friendships/(\\d+)/(followers|following)/");
	private static final Pattern DESTROY = Pattern.compile("/api/v1/friendships/destroy/(\\d+)/");

	private static HttpServer server;
	private static JSONObject data;
	/** Session id to the pk of its account. */
	private static final Map<String, Long> sessions = new HashMap<>();

	/**
	 * Starts the server once per JVM and loads its data afresh; sessions of before are dropped.
	 */
	public static synchronized void start() throws IOException, JSONException
	{
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/service/accounts.json")), StandardCharsets.UTF_8));
		sessions.clear();
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ServiceStandIn::handle);
		server.start();
		boolean redirected = System.getProperty("standin.port") != null;
		System.setProperty("standin.port", String.valueOf(server.getAddress().getPort()));
		if (!redirected)
		{
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
			{
				@Override
				protected URLConnection openConnection(URL url) throws IOException
				{
					return new URL("http", "127.0.0.1", Integer.getInteger("standin.port"), url.getFile()).openConnection();
				}
			});
		}
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		JSONObject reply = new JSONObject();
		try
		{
			synchronized (ServiceStandIn.class)
			{
				status = answer(exchange, reply);
			}
		}
		catch (JSONException e)
		{
			status = 400;
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Fills the reply to one request from the data and returns its HTTP status.
	 */
	private static int answer(HttpExchange exchange, JSONObject reply) throws IOException, JSONException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> cookies = new HashMap<>();
		String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
		for (String cookie : cookieHeader == null ? new String[0] : cookieHeader.split(";\\s*"))
			cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie.substring(cookie.indexOf('=') + 1));
		String session = cookies.get("sessionid");
		Long me = session == null ? null : sessions.get(session);
		JSONObject params = signedParams(exchange);

		if (path.equals("/api/v1/accounts/login/"))
		{
			if (params == null)
				return fail(reply, 400, "Invalid signature.");
			JSONObject account = account("username", params.optString("username"));
			if (account == null)
				return fail(reply, 400, "The username you entered doesn't appear to belong to an account.");
			if (!account.getString("password").equals(params.optString("password")))
				return fail(reply, 400, "The password you entered is incorrect.");
			// An account under a challenge is answered with no user and no session.
			if (account.optBoolean("challenge"))
			{
				reply.put("message", "challenge_required").put("status", "ok");
				return 200;
			}
			session = UUID.randomUUID().toString();
			sessions.put(session, account.getLong("pk"));
			exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
			exchange.getResponseHeaders().add("Set-Cookie", "csrftoken=" + UUID.randomUUID() + "; Path=/");
			reply.put("logged_in_user", user(account)).put("status", "ok");
			return 200;
		}
		if (me == null)
			return fail(reply, 403, "login_required");
		if (path.equals("/api/v1/accounts/logout/"))
		{
			sessions.remove(session);
			reply.put("status", "ok");
			return 200;
		}
		Matcher friends = FRIENDS.matcher(path);
		if (friends.matches())
		{
			String pk = friends.group(1);
			JSONArray all = new JSONArray();
			JSONArray accounts = data.getJSONArray("accounts");
			JSONObject following = data.getJSONObject("following");
			if (friends.group(2).equals("following"))
			{
				JSONArray followed = following.optJSONArray(pk);
				for (int i = 0; followed != null && i < followed.length(); i++)
					all.put(user(account("pk", followed.getString(i))));
			}
			else
			{
				for (int i = 0; i < accounts.length(); i++)
				{
					JSONObject account = accounts.getJSONObject(i);
					if (indexOf(following.optJSONArray(account.getString("pk")), pk) >= 0)
						all.put(user(account));
				}
			}
			String query = exchange.getRequestURI().getQuery();
			String maxId = query == null ? "" : query.replaceAll("(^|.*&)max_id=([^&]*).*", "$2");
			int from = maxId.isEmpty() ? 0 : Integer.parseInt(maxId);
			JSONArray page = new JSONArray();
			for (int i = from; i < all.length() && i < from + PAGE_SIZE; i++)
				page.put(all.get(i));
			reply.put("users", page).put("status", "ok");
			if (from + PAGE_SIZE < all.length())
				reply.put("next_max_id", String.valueOf(from + PAGE_SIZE));
			return 200;
		}
		Matcher destroy = DESTROY.matcher(path);
		if (destroy.matches())
		{
			if (params == null)
				return fail(reply, 400, "Invalid signature.");
			if (!params.optString("_csrftoken").equals(cookies.get("csrftoken")))
				return fail(reply, 403, "CSRF token missing or incorrect");
			JSONArray followed = data.getJSONObject("following").optJSONArray(String.valueOf(me));
			int index = indexOf(followed, destroy.group(1));
			if (index >= 0)
				followed.remove(index);
			reply.put("friendship_status", new JSONObject().put("following", false)).put("status", "ok");
			return 200;
		}
		return fail(reply, 404, "Page not found");
	}

	/**
	 * The params of a signed form body, or null when there is none or its signature is wrong.
	 */
	private static JSONObject signedParams(HttpExchange exchange) throws IOException, JSONException
	{
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : form.split("&"))
		{
			if (field.startsWith("signed_body="))
			{
				String signedBody = URLDecoder.decode(field.substring("signed_body=".length()), "UTF-8");
				int dot = signedBody.indexOf('.');
				String json = signedBody.substring(dot + 1);
				if (dot > 0 && RequestSigner.hmacSha256(json).equals(signedBody.substring(0, dot)))
					return new JSONObject(json);
			}
		}
		return null;
	}

	private static int fail(JSONObject reply, int status, String message) throws JSONException
	{
		reply.put("message", message).put("status", "fail");
		return status;
	}

	private static JSONObject account(String key, String value) throws JSONException
	{
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
		{
			if (accounts.getJSONObject(i).getString(key).equals(value))
				return accounts.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject user(JSONObject account) throws JSONException
	{
		return new JSONObject().put("pk", account.getLong("pk")).put("username", account.getString("username"))
				.put("full_name", account.getString("full_name")).put("profile_pic_url", account.getString("profile_pic_url"));
	}

	private static int indexOf(JSONArray pks, String pk) throws JSONException
	{
		for (int i = 0; pks != null && i < pks.length(); i++)
		{
			if (pks.getString(i).equals(pk))
				return i;
		}
		return -1;
	}
}
