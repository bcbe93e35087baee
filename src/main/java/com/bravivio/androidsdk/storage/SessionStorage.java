/*
 * Writes, reads and removes the session as one Gson JSON string under a single key in a private
 * SharedPreferences file, so at most one session is kept per app.
 */
package com.bravivio.androidsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravivio.androidsdk.dataclasses.Session;
import com.google.gson.Gson;

/**
 * Keeps the logged in user's {@link Session} as JSON in the app's SharedPreferences.
 */
public class SessionStorage {
    private static final String PREFS = "com.bravivio.androidsdk";
    private static final String KEY = "session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Session getSession(Context context) {
        String json = prefs(context).getString(KEY, null);
        // With nothing stored, this returns null rather than an empty Session.
        return json == null ? null : new Gson().fromJson(json, Session.class);
    }

    public static void putSession(Session session, Context context) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // getSession right after it already sees the new session.
        prefs(context).edit().putString(KEY, new Gson().toJson(session)).apply();
    }

    public static void deleteSession(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }
}
