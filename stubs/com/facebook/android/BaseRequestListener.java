// Stand-in for the Facebook sample class BaseRequestListener: subclasses write onComplete, and a
// failed request is only logged.
package com.facebook.android;

import android.util.Log;

import java.io.IOException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public void onIOException(final IOException e, final Object state) {
		Log.e("Facebook", "Request failed: " + e.getMessage(), e);
	}
}
