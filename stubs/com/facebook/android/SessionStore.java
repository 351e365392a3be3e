// Stand-in for the Facebook sample class SessionStore: keeps the access token in the
// "facebook-session" SharedPreferences so a restart keeps the session.
package com.facebook.android;

import android.content.Context;

public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static void save(final Facebook session, final Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, session.getAccessToken()).commit();
	}

	public static boolean restore(final Facebook session, final Context context) {
		session.setAccessToken(context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(final Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
