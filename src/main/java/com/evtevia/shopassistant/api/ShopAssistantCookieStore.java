/*
 * Loads every stored host's Set-Cookie strings once, in the constructor, then serves OkGo through
 * saveCookie and loadCookie, both synchronized so that one thread at a time touches the map.
 * Memory is the source of truth: after each change persist rewrites the host's whole string set,
 * so SharedPreferences mirrors the map.
 */
package com.evtevia.shopassistant.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the server's cookies (the sign-in session) per host, in memory and in SharedPreferences,
 * so they survive a restart. A cookie replaces the one of the same name, domain and path; expired
 * cookies are dropped. Each cookie is stored in its Set-Cookie form.
 */
public class ShopAssistantCookieStore implements CookieStore {
    private static final String PREFS = "shop_assistant_cookies";

    private final SharedPreferences prefs;
    /** host → (name|domain|path → cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public ShopAssistantCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each preference key is a host and its value a string set; entries of any other type are
        // skipped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Set)) {
                continue;
            }
            String host = entry.getKey();
            // Cookie.parse needs a url to default the domain and path from; a key that does not
            // form a valid host is skipped.
            HttpUrl url = HttpUrl.parse("https://" + host + "/");
            if (url == null) {
                continue;
            }
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (Object text : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(text));
                // Expired cookies are left out of memory here, but stay in the preferences until
                // that host is next persisted.
                if (cookie != null && !isExpired(cookie)) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(host, hostCookies);
        }
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : newCookies) {
            // An expired cookie in a response deletes the stored cookie with the same name, domain
            // and path.
            if (isExpired(cookie)) {
                hostCookies.remove(key(cookie));
            } else {
                hostCookies.put(key(cookie), cookie);
            }
        }
        persist(url.host(), hostCookies);
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Every host is scanned, not only url.host(), so a cookie whose domain covers the url
        // matches even when it was stored under another host.
        for (Map.Entry<String, Map<String, Cookie>> host : cookies.entrySet()) {
            boolean removed = false;
            Iterator<Cookie> it = host.getValue().values().iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (isExpired(cookie)) {
                    it.remove();
                    removed = true;
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            if (removed) {
                // Only hosts that actually lost a cookie are rewritten.
                persist(host.getKey(), host.getValue());
            }
        }
        return result;
    }

    private void persist(String host, Map<String, Cookie> hostCookies) {
        Set<String> texts = new LinkedHashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            texts.add(cookie.toString());
        }
        // apply writes in the background, and the set replaces the host's previous one entirely.
        prefs.edit().putStringSet(host, texts).apply();
    }

    private static String key(Cookie cookie) {
        // For example "sid|shop.example|/"; a cookie equal on all three replaces the stored one.
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }
}
