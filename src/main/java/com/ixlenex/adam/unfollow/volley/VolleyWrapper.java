/*
 * Keeps one app-wide Volley request queue in a single enum instance and installs a process-wide
 * CookieManager backed by PersistentCookieStore with ACCEPT_ALL. HTTP connections that consult the
 * default CookieHandler then store and resend cookies through that store. initialize must run
 * before the other methods can use the queue or the handler.
 */
package com.ixlenex.adam.unfollow.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixlenex.adam.unfollow.cookie.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public enum VolleyWrapper {
    instance;

    /**
     * One shared tag marks every request added here, so cancelAll cancels them all at once.
     */
    private Object tag = new Object();

    RequestQueue mRequestQueue;

    public void clearCookies() {
        // Relies on initialize having set a CookieManager as the default handler; removeAll
        // empties the persistent store behind it.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        ((CookieManager)cookieHandler).getCookieStore().removeAll();
    }

    public void initialize(Context context) {
        PersistentCookieStore ps = new PersistentCookieStore(context);

        CookieHandler cookieHandler = new CookieManager(
                ps, CookiePolicy.ACCEPT_ALL);

        // set cookie handler
        CookieHandler.setDefault(cookieHandler);

        mRequestQueue = Volley.newRequestQueue(context);
    }

    public void addRequest(Request request) {
        // Before initialize, or for a null request, the request is dropped without any error.
        if (mRequestQueue != null) {
            if (request != null) {
                request.setTag(tag);
                mRequestQueue.add(request);
            }
        }
    }

    public void cancelAll() {
        mRequestQueue.cancelAll(tag);
    }
}
