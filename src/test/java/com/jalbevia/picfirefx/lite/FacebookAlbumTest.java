/*
 * Runs the Facebook album screen against an in-process HTTP server whose base address is put in
 * the facebook.graph.url system property, so every graph and picture request is answered from the
 * replies map. The handler records each request's query under its path, which lets tests check
 * access tokens. Covers are green, thumbnails red and full photos blue, so the colour in the first
 * grid cell tells which picture reached the view. Helpers log in or open the first album, then
 * poll the main looper until the grid shows the expected adapter and colour. A latch holds the
 * /slow.png reply until a test or tearDown releases it.
 */
package com.jalbevia.picfirefx.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalbevia.lazyadapter.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookAlbumTest {
	/**
	 * Maps a path to its reply body; a path with no entry gets a 404, so tests remove or rewrite
	 * entries to make a request fail.
	 */
	final Map<String, byte[]> replies = new ConcurrentHashMap<>();
	/**
	 * Concatenating with "" stores the text "null" when a request has no query.
	 */
	final Map<String, String> asked = new ConcurrentHashMap<>();
	final List<Activity> opened = new ArrayList<>();
	/**
	 * Counted down in tearDown too, so that handler threads blocked on /slow.png can finish before
	 * the server stops.
	 */
	final CountDownLatch gate = new CountDownLatch(1);
	HttpServer server;
	String url;

	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		return o.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets other requests be served while a /slow.png request is blocked.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			asked.put(p, "" + x.getRequestURI().getQuery());
			if (p.equals("/slow.png")) try { gate.await(); } catch (InterruptedException e) { }
			byte[] b = replies.get(p);
			// Length -1 sends the 404 headers with no body.
			x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
			if (b != null) x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("facebook.graph.url", url);
		replies.put("/me/albums", "{\"data\":[{\"id\":\"a1\",\"name\":\"Trip\",\"cover_photo\":\"c1\",\"from\":{\"id\":\"u\",\"name\":\"Ann\"}}]}".getBytes());
		// Must come after url is set, because the photo JSON embeds absolute picture links.
		photos("thumb.png");
		replies.put("/c1/picture", png(Color.GREEN));
		replies.put("/thumb.png", png(Color.RED));
		replies.put("/slow.png", png(Color.RED));
		replies.put("/full.png", png(Color.BLUE));
	}

	@After
	public void tearDown() {
		gate.countDown();
		for (Activity a : opened) a.finish();
		System.clearProperty("facebook.graph.url");
		server.stop(0);
	}

	void photos(String picture) {
		// The album's one photo uses the given thumbnail path and full.png as its full-size
		// source; tests call this again before opening the album to change the thumbnail.
		replies.put("/a1/photos", ("{\"data\":[{\"id\":\"p1\",\"picture\":\"" + url + picture + "\",\"source\":\"" + url + "full.png\"}]}").getBytes());
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		// Up to 500 rounds of 20 ms; idling the main looper each round lets results posted by
		// background threads land.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void settle() throws Exception {
		// Gives late background work about half a second to land, so that a check can show a view
		// did not change afterwards.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static GridView grid(Activity a) {
		return a.findViewById(R.id.gridview);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_txt)).getText().toString();
	}

	static int color(ImageView v) {
		// 0 when the view holds no bitmap, for instance before any picture has loaded.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) : 0;
	}

	static ImageView cell(Activity a) {
		// Null while the grid has no child views yet, which keeps shows false instead of throwing.
		return grid(a).getChildCount() == 0 ? null : grid(a).getChildAt(0).findViewById(R.id.album_img);
	}

	static boolean shows(Activity a, Class<?> adapter, int c) {
		return adapter.isInstance(grid(a).getAdapter()) && cell(a) != null && color(cell(a)) == c;
	}

	FacebookAlbum open() {
		FacebookAlbum a = Robolectric.buildActivity(FacebookAlbum.class).setup().get();
		// Kept so that tearDown can finish every activity a test opened.
		opened.add(a);
		return a;
	}

	FacebookAlbum loggedIn() throws Exception {
		FacebookAlbum a = open();
		a.findViewById(R.id.login).performClick();
		// The green cover proves both the album list and its cover picture have loaded.
		waitFor(() -> shows(a, FacebookAlbumAdapter.class, Color.GREEN));
		return a;
	}

	FacebookAlbum inAlbum(int thumb) throws Exception {
		FacebookAlbum a = loggedIn();
		// A null view still reaches the item click listener for position 0.
		grid(a).performItemClick(null, 0, 0);
		waitFor(() -> shows(a, FacebookPhotoAdapter.class, thumb));
		return a;
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void logOutEmptiesGridAndTitle() throws Exception {
		FacebookAlbum a = loggedIn();
		a.findViewById(R.id.login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid(a).getAdapter().getCount());
		assertEquals("", title(a));
	}

	@Test
	public void noAlbumsOrErrorReplyLeaveGridsEmpty() throws Exception {
		byte[] error = "{\"error\":{\"message\":\"Session has expired\"}}".getBytes();
		// A graph error body for the photos request must be treated as an empty result.
		replies.put("/a1/photos", error);
		FacebookAlbum a = loggedIn();
		grid(a).performItemClick(null, 0, 0);
		waitFor(() -> grid(a).getAdapter() instanceof FacebookPhotoAdapter);
		assertEquals(0, grid(a).getAdapter().getCount());
		a.finish();
		a.findViewById(R.id.login).performClick();
		// With /me/albums gone, the request gets a 404, and the grid of a fresh activity must stay
		// empty through repeated log-in clicks.
		replies.remove("/me/albums");
		FacebookAlbum b = open();
		b.findViewById(R.id.login).performClick();
		b.findViewById(R.id.login).performClick();
		assertEquals(0, grid(b).getAdapter().getCount());
		replies.put("/me/albums", error);
		Object before = grid(b).getAdapter();
		b.findViewById(R.id.login).performClick();
		// Checked only once the adapter has been replaced, so the error reply has been processed.
		waitFor(() -> grid(b).getAdapter() != before);
		assertEquals(0, grid(b).getAdapter().getCount());
	}

	@Test
	public void screenRebuiltOnRotationAloneHearsLogIn() throws Exception {
		ActivityController<FacebookAlbum> c = Robolectric.buildActivity(FacebookAlbum.class).setup().recreate();
		opened.add(c.get());
		c.get().findViewById(R.id.login).performClick();
		// After the recreate, one click must produce exactly one toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void logInFillsGridWithAlbumsAndOwnerTitle() throws Exception {
		FacebookAlbum a = loggedIn();
		assertEquals(1, grid(a).getAdapter().getCount());
		assertEquals("Ann", title(a));
		assertEquals("Trip", ((TextView) grid(a).getChildAt(0).findViewById(R.id.album_txt)).getText().toString());
		String token = a.getSharedPreferences("facebook-session", 0).getString("access_token", null);
		// Each request carries the token stored in the facebook-session preferences, and the cover
		// request also asks for a thumbnail.
		assertEquals("access_token=" + token, asked.get("/me/albums"));
		assertEquals("type=thumbnail&access_token=" + token, asked.get("/c1/picture"));
	}

	@Test
	public void albumTapShowsPhotoThumbnails() throws Exception {
		FacebookAlbum a = inAlbum(Color.RED);
		assertEquals(1, grid(a).getAdapter().getCount());
	}

	@Test
	public void backFromPhotosReturnsToAlbumsWithCachedCover() throws Exception {
		FacebookAlbum a = inAlbum(Color.RED);
		// The cover can now come only from cache, so green after the first back proves it was
		// cached. The second back finishes the screen.
		replies.remove("/c1/picture");
		back(a);
		assertFalse(a.isFinishing());
		waitFor(() -> shows(a, FacebookAlbumAdapter.class, Color.GREEN));
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void photoTapDownloadsItAndStartsSketch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FacebookAlbum a = inAlbum(Color.RED);
		grid(a).performItemClick(null, 0, 0);
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(SketchActivity.class.getName(), i[0].getComponent().getClassName());
		assertEquals("from_facebook", i[0].getStringExtra("ImageLocation"));
		File f = new File(i[0].getData().getPath());
		// The full picture is saved under PicFireTemp in external storage, byte for byte as
		// served.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PicFireTemp"), f.getParentFile());
		assertArrayEquals(replies.get("/full.png"), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void restartAfterLogInLoadsAlbumsWithoutLogIn() throws Exception {
		// The session kept in preferences lets a new activity load albums on start without a
		// click.
		loggedIn().finish();
		FacebookAlbum b = open();
		waitFor(() -> shows(b, FacebookAlbumAdapter.class, Color.GREEN));
		assertEquals("Ann", title(b));
	}

	@Test
	public void noNetworkAlbumTapSaysNotConnected() throws Exception {
		FacebookAlbum a = loggedIn();
		// With no active network, the album tap shows a toast instead of loading and leaves the
		// album adapter in place.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid(a).performItemClick(null, 0, 0);
		assertEquals("You are not connected to internet, please turn on internet and try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(grid(a).getAdapter() instanceof FacebookAlbumAdapter);
	}

	@Test
	public void failedThumbnailLeavesStub() throws Exception {
		photos("missing.png");
		FacebookAlbum a = loggedIn();
		grid(a).performItemClick(null, 0, 0);
		waitFor(() -> asked.containsKey("/missing.png") && cell(a) != null);
		// missing.png gets a 404. Once the request is seen, settle gives the failed load time to
		// finish, so the stub check is not made too early.
		settle();
		assertEquals(R.drawable.stub, shadowOf(cell(a).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reusedViewKeepsItsNewerPicture() throws Exception {
		FacebookAlbum a = loggedIn();
		ImageLoader loader = new ImageLoader(a);
		ImageView v = new ImageView(a);
		loader.DisplayImage(url + "slow.png", v);
		// Second request for the same view while slow.png is held; full.png must be shown first.
		loader.DisplayImage(url + "full.png", v);
		waitFor(() -> color(v) == Color.BLUE && asked.containsKey("/slow.png"));
		gate.countDown();
		// The cache file is named by the URL's hash code in the activity's cache dir; once it has
		// bytes, the slow download has finished.
		File slow = new File(a.getCacheDir(), "" + (url + "slow.png").hashCode());
		waitFor(() -> slow.length() > 0);
		settle();
		// The late slow picture must not replace the newer one on the reused view.
		assertEquals(Color.BLUE, color(v));
	}
}
