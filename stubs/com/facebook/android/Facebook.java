// Stand-in for Facebook's SDK class Facebook: it only holds an access token. authorize accepts
// at once with a made-up token and logout clears it; nothing goes over the network.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

public class Facebook {

	private String accessToken;

	public Facebook(final String appId) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(final String token) {
		accessToken = token;
	}

	public void authorize(final Activity activity, final String[] permissions) {
		accessToken = "token-" + System.currentTimeMillis();
	}

	/**
	 * Nothing to do: authorize answers at once and starts no sign-in screen.
	 */
	public void authorizeCallback(final int requestCode, final int resultCode, final Intent data) {
	}

	public void logout() {
		accessToken = null;
	}
}
