// Stand-in for OkGo's com.lzy.okgo.cookie.store.CookieStore (not served here): where CookieJarImpl
// keeps the cookies the server sets; the app's ShopAssistantCookieStore implements it.
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * OkGo's store also lists and removes cookies.
 */
public interface CookieStore {
    /** Keeps the cookies a response from url set. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The cookies to send with a request to url. */
    List<Cookie> loadCookie(HttpUrl url);
}
