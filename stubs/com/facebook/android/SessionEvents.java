// Stand-in for the Facebook sample class SessionEvents: static lists of login and logout
// listeners, fired by the static on... methods on the calling thread.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	public interface AuthListener {

		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {

		void onLogoutBegin();

		void onLogoutFinish();
	}

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public static void addAuthListener(final AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(final LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(final AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(final LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}
}
