package com.jalbevia.lazyadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalbevia.picfirefx.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs in ImageViews: memory cache first, then a file cache in the app's
 * cache folder, then the network. Each view shows the stub until its picture arrives, and a
 * view reused for another URL never gets the older picture.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Holds the latest URL asked for each view. Weak keys let views that are gone drop out of the
	 * map.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * At most three pictures load at once. Daemon threads do not keep the JVM running.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "ImageLoader");
		thread.setDaemon(true);
		return thread;
	});

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before any loading, so a load started earlier for this view sees the newer URL
		// and does not show its own picture.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		executor.submit(() -> {
			final Bitmap loaded = getBitmap(url);
			if (loaded == null) {
				return;
			}
			// Cached even if the view has moved on, so the next request for this URL is answered
			// at once.
			memoryCache.put(url, loaded);
			handler.post(() -> {
				// Runs on the main thread. A view since given another URL keeps that picture.
				if (url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(loaded);
				}
			});
		});
	}

	/**
	 * Returns null when the picture can be neither read from the file cache nor downloaded.
	 */
	private Bitmap getBitmap(final String url) {
		// The cache file name is the URL's hashCode in decimal, so the same URL always maps to the
		// same file.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = decode(file);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			download(url, file);
			// decode returns null when the downloaded bytes are not a picture.
			return decode(file);
		} catch (IOException e) {
			// Removes a partly written file so a later call does not decode it.
			file.delete();
			return null;
		}
	}

	/**
	 * Copies the body of the reply at url into file. BitmapFromURLTask downloads through it too.
	 */
	public static void download(final String url, final File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// Both streams close before disconnect runs in finally, on success and on failure.
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the file through a stream, or null: BitmapFactory.decodeFile throws under Robolectric
	 * on JDK 17, which does not open java.io's FileDescriptor to it.
	 */
	private static Bitmap decode(final File file) {
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
