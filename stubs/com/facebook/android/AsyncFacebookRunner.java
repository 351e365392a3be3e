// Stand-in for Facebook's SDK class AsyncFacebookRunner: GETs a Graph path on a new background
// thread from the server named by the system property "facebook.graph.url" (default
// https://graph.facebook.com/) and hands the reply body to the listener. It holds no replies.
package com.facebook.android;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AsyncFacebookRunner {

	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(final Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(() -> {
			try {
				String url = System.getProperty("facebook.graph.url", "https://graph.facebook.com/")
						+ graphPath + "?access_token="
						+ URLEncoder.encode(facebook.getAccessToken(), "UTF-8");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				String body;
				try (InputStream in = conn.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} finally {
					conn.disconnect();
				}
				listener.onComplete(body, null);
			} catch (IOException e) {
				listener.onIOException(e, null);
			}
		}).start();
	}
}
