/*
 * Lets a signed-in Facebook user browse their albums and then an album's photos in one grid, and
 * hands a chosen photo to SketchActivity. onCreate restores the saved session and, if it is valid
 * and a network is up, requests me/albums. The auth listener does the same after a fresh login.
 * Reply callbacks parse the JSON with Gson into fields, then post to a Handler, which swaps the
 * grid adapter. isAlbumPic records which list the grid shows, and item clicks and the back key
 * branch on it.
 */
package com.jalbevia.picfirefx.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevia.fb.album.model.AlbumData;
import com.jalbevia.fb.album.model.AlbumResponse;
import com.jalbevia.fb.album.model.PhotoData;
import com.jalbevia.fb.album.model.PhotoResponse;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.LoginButton;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FacebookAlbum extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Request code that separates SketchActivity results from login results, which go to
	 * authorizeCallback.
	 */
	private static final int PROCESS_IMAGE = 833;
	/**
	 * The boolean under this key in the preference file below defaults to false and decides
	 * whether the ad banner is set up.
	 */
	private static final String AD_MOB_PURCHASED = "admob_purchased";
	private AdView adView;
	private static final String PREFERENCE_NAME = "shop_preference";

	/**
	 * True while the grid shows one album's photos, false while it shows the album list.
	 */
	private boolean isAlbumPic = false;

	/**
	 * Parses a me/albums reply into albumResponse and albumDatas, and leaves all view work to
	 * albumHandler.
	 */
	public class AlbumListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			Log.i(getClass().getSimpleName(), "Album Response: " + response);
			Gson gson = new Gson();
			albumResponse = gson.fromJson(response, AlbumResponse.class);
			// An error reply, such as an expired session, has no data field: it shows no albums.
			albumDatas = albumResponse.data != null ? albumResponse.data : new ArrayList<AlbumData>();
			albumHandler.sendEmptyMessage(0);

		}

	}
	
	private AlbumResponse albumResponse;
	/**
	 * Replaced, not appended to, on each album reply; logout clears it in place, so adapters built
	 * on it see the change.
	 */
	private List<AlbumData> albumDatas = new ArrayList<AlbumData>();
	private AsyncFacebookRunner mAsyncRunner;
	private Facebook mFacebook;
	private Context mContext;
	private LoginButton mLoginButton;
	private final SessionEvents.AuthListener authListener = new FacebookAuthListener();
	private final SessionEvents.LogoutListener logoutListener = new FacebookLogoutListener();
	private PhotoResponse photoResponse;
	/**
	 * Null until the first photo reply; it is read only while isAlbumPic is true, which
	 * photoHandler sets after this is filled.
	 */
	private List<PhotoData> photoDatas;
	private TextView titleTextView;
	private String accessToken;
	/**
	 * Each load shows a new dialog and stores it here; the handlers and startIntent dismiss
	 * whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private GridView albumView;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static final String[] PERMISSIONS = new String[] { "user_photos" };
	/**
	 * Runs after each album reply: dismisses the dialog, returns to album mode and titles the grid
	 * with the first album's owner name.
	 */
	private Handler albumHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			isAlbumPic = false;
			// Skipped on an empty list, where get(0) would throw.
			if (!albumDatas.isEmpty()) {
				titleTextView.setText(albumDatas.get(0).from.name);
			}
			FacebookAlbumAdapter fbAdapter = new FacebookAlbumAdapter(FacebookAlbum.this,
					albumDatas, R.layout.fb_album_item, accessToken);
			albumView.setAdapter(fbAdapter);
		}
	};
	/**
	 * Runs after each photo reply and switches the grid to photo mode.
	 */
	private Handler photoHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			isAlbumPic = true;
			FacebookPhotoAdapter fbAdapter = new FacebookPhotoAdapter(FacebookAlbum.this,
					photoDatas, R.layout.fb_album_item, accessToken);
			albumView.setAdapter(fbAdapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_album_layout);
		LinearLayout adMobLayout = (LinearLayout) findViewById(R.id.ad_mob);
		SharedPreferences preference = getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		boolean isPurchased = preference.getBoolean(AD_MOB_PURCHASED, false);

		// The banner appears only if nothing was bought and a network is up; otherwise its area is
		// hidden.
		if (!isPurchased) {
			if (isNetworkAvailable()) {
				initializeAdMob();
			} else {
				adMobLayout.setVisibility(View.GONE);
			}
		} else {
			adMobLayout.setVisibility(View.GONE);
		}

		mContext = this;
		if (APP_ID == null) {
			Util.showAlert(this, "Warning",
					"Facebook Applicaton ID must be "
							+ "specified before running this example: see Example.java");
		}

		mLoginButton = (LoginButton) findViewById(R.id.login);
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// restore reads back a saved session, which isSessionValid checks below, so a returning
		// user can skip the login step.
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);
		mLoginButton.init(this, mFacebook, PERMISSIONS);
		titleTextView = (TextView) findViewById(R.id.title_txt);
		albumView = (GridView) findViewById(R.id.gridview);
		albumView.setOnItemClickListener(this);

		// Without a valid session nothing loads until FacebookAuthListener fires after login.
		if (mFacebook.isSessionValid()) {
			if (isNetworkAvailable()) {
				accessToken = mFacebook.getAccessToken();
				getAlbum();
			} else {
				showToastMessage("You are not connected to internet, please turn on internet and try again.");
			}

		}

	}

	@Override
	public void onDestroy() {
		// Removes the listeners that onCreate added, so SessionEvents stops calling into this
		// activity after it is destroyed.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void initializeAdMob() {

		String adMobID = getString(R.string.ad_mob_id);

		adView = new AdView(this, AdSize.BANNER, adMobID);

		LinearLayout adMobLayout = (LinearLayout) findViewById(R.id.ad_mob);
		adMobLayout.addView(adView);
		adMobLayout.setVisibility(View.VISIBLE);

		AdRequest adRequest = new AdRequest();
		// Marks the emulator as a test device for ad requests.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);

		adView.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == PROCESS_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// A missing fb_pic_status extra counts as true, so an OK result closes this screen
				// unless the extra is false. A result other than OK closes it too.
				boolean status = data.getBooleanExtra("fb_pic_status", true);
				if (status) {
					finish();
				}
			} else {
				finish();
			}
		} else {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	private void showToastMessage(final String msg) {
		Toast.makeText(FacebookAlbum.this, msg, Toast.LENGTH_SHORT).show();
	}

	public void getAlbum() {
		progressDialog = ProgressDialog.show(FacebookAlbum.this, null,
				"Loading... ", false, true);
		// The reply arrives in AlbumListener.onComplete.
		mAsyncRunner.request("me/albums", new AlbumListener());
	}

	public class FacebookAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			// Skips loading if the activity is already finishing.
			if (!((Activity) mContext).isFinishing()) {
				showToastMessage("You have logged in! ");
				accessToken = mFacebook.getAccessToken();
				getAlbum();
			}
		}

		@Override
		public void onAuthFail(final String error) {
			showToastMessage("Login Failed. ");
			Log.e(getClass().getSimpleName(), error);
		}

	}

	public class FacebookLogoutListener implements SessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin() {

			showToastMessage("Logging out... ");
		}

		@Override
		public void onLogoutFinish() {
			showToastMessage("You have logged out! ");
			// Resets the grid to an empty album list and clears the title.
			isAlbumPic = false;
			// Clears the list in place; it is empty if no album reply ever arrived.
			albumDatas.clear();
			FacebookAlbumAdapter faa = new FacebookAlbumAdapter(FacebookAlbum.this, albumDatas,
					R.layout.fb_album_layout, accessToken);
			albumView.setAdapter(faa);
			titleTextView.setText("");
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

		// In photo mode a tap downloads that photo. In album mode it requests the tapped album's
		// photos by ID; for example, album 42 requests 42/photos.
		if (isAlbumPic) {
			progressDialog = ProgressDialog.show(FacebookAlbum.this, null, "Loading...");
			String src = photoDatas.get(position).source;
			callCropImage(src);
		} else {
			if (isNetworkAvailable()) {
				progressDialog = ProgressDialog.show(FacebookAlbum.this, null, "Loading... ");
				String albumID = albumDatas.get(position).id;
				mAsyncRunner.request(albumID + "/photos", new PhotoListener());
			} else {
				showToastMessage("You are not connected to internet, please turn on internet and try again.");
			}
		}
	}

	private class PhotoListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			Gson gson = new Gson();
			photoResponse = gson.fromJson(response, PhotoResponse.class);
			photoDatas = photoResponse.data != null ? photoResponse.data : new ArrayList<PhotoData>();
			photoHandler.sendEmptyMessage(0);
		}

	}

	private void callCropImage(final String src) {

		// The task's result Uri arrives in onPostExecute, which hands it to startIntent.
		BitmapFromURLTask bitmapTask = new BitmapFromURLTask() {

			@Override
			protected void onPostExecute(Uri uri) {
				super.onPostExecute(uri);
				
				getExternalCacheDir();
				
				startIntent(uri);
			}

		};
		
		bitmapTask.execute(src);
		
	}
	



	/**
	 * Dismisses the dialog shown in onItemClick and sends the image Uri to SketchActivity with an
	 * ImageLocation extra, expecting a result under PROCESS_IMAGE.
	 */
	protected void startIntent(Uri uri) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Intent intent = new Intent(FacebookAlbum.this, SketchActivity.class);
		intent.setData(uri);
		intent.putExtra("ImageLocation", "from_facebook");
		startActivityForResult(intent, PROCESS_IMAGE);
	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// In photo mode the album list comes back from albumDatas without a new request. Any other
		// key, or back in album mode, gets default handling, which can close the activity.
		boolean handled = false;
		// Back from the photo grid returns to the album grid
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isAlbumPic) {
			FacebookAlbumAdapter fbAdapter = new FacebookAlbumAdapter(FacebookAlbum.this,
					albumDatas, R.layout.fb_album_item, accessToken);
			albumView.setAdapter(fbAdapter);
			isAlbumPic = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	

	/**
	 * Treats any active network as available, even one that is not yet connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
}
