/*
 * Keeps cookies in the in-memory store of a fresh CookieManager and copies every add, remove and
 * removeAll into the "cookies" preferences file, while get, getCookies and getURIs read memory
 * only. The constructor rebuilds memory from that file. Saved entries are keyed by cookie name,
 * domain and path, so adding a cookie with the same three again overwrites its saved entry.
 */
package com.ixlenex.adam.unfollow.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in a preferences file of its own, so that cookies survive a restart. Each
 * cookie is saved as its URI, the time it expires (-1 for a session cookie) and its header.
 */
public class PersistentCookieStore implements CookieStore
{
	private final CookieStore store = new CookieManager().getCookieStore();
	private final SharedPreferences prefs;

	public PersistentCookieStore(Context context)
	{
		prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
		{
			// The limit of 3 keeps everything after the second newline together as the header.
			String[] saved = ((String) entry.getValue()).split("\n", 3);
			long expires = Long.parseLong(saved[1]);
			// Entries saved with -1 are restored on every start; others only while their expiry
			// time is still ahead.
			if (expires < 0 || expires > System.currentTimeMillis())
			{
				HttpCookie cookie = HttpCookie.parse(saved[2]).get(0);
				// Max-age is rebuilt from the saved absolute time: a cookie due at now + 90 000 ms
				// gets 90 s.
				cookie.setMaxAge(expires < 0 ? -1 : (expires - System.currentTimeMillis()) / 1000);
				store.add(URI.create(saved[0]), cookie);
			}
		}
	}

	private static String key(HttpCookie cookie)
	{
		return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
	}

	@Override
	public void add(URI uri, HttpCookie cookie)
	{
		store.add(uri, cookie);
		// Max-age in seconds becomes an absolute time in ms: max-age 3600 added at time T gives T
		// + 3 600 000. Max-age 0 gives the current time, which the next start drops because it is
		// not later than that start's clock.
		long expires = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
		String header = "set-cookie:" + cookie.getName() + "=" + cookie.getValue()
				+ (cookie.getDomain() == null ? "" : "; domain=" + cookie.getDomain())
				+ (cookie.getPath() == null ? "" : "; path=" + cookie.getPath())
				+ (cookie.getSecure() ? "; secure" : "") + (cookie.isHttpOnly() ? "; httponly" : "");
		// apply writes in the background, so the file can lag memory for a moment.
		prefs.edit().putString(key(cookie), uri + "\n" + expires + "\n" + header).apply();
	}

	@Override
	public List<HttpCookie> get(URI uri)
	{
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies()
	{
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs()
	{
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie)
	{
		// The saved entry goes by key even when the memory store holds no such cookie and returns
		// false.
		prefs.edit().remove(key(cookie)).apply();
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll()
	{
		prefs.edit().clear().apply();
		return store.removeAll();
	}
}
