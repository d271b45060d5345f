// Stand-in for the OkGo HTTP library (not served by any registry here): requests handed on to okhttp3.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Keeps cookies in SharedPreferences: key "domain|path|name", value the Set-Cookie text. */
public class SPCookieStore implements CookieStore {
    private final SharedPreferences prefs;

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            String key = c.domain() + "|" + c.path() + "|" + c.name();
            if (c.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                editor.putString(key, c.toString());
            }
        }
        editor.apply();
    }

    /**
     * Unlike OkGo's store, which serves from an in-memory map filled when built, this reparses
     * every saved entry on each call and deletes expired or unparsable ones.
     */
    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String domain = e.getKey().substring(0, e.getKey().indexOf('|'));
            Cookie c = Cookie.parse(new HttpUrl.Builder().scheme("http").host(domain).build(), String.valueOf(e.getValue()));
            if (c == null || c.expiresAt() < System.currentTimeMillis()) {
                editor.remove(e.getKey());
            } else if (c.matches(url)) {
                result.add(c);
            }
        }
        editor.apply();
        return result;
    }
}
