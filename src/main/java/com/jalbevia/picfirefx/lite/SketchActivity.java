/*
 * Hosts the photo-editing screen: it obtains a source photo, has the system crop activity square
 * it to 600 by 600, shows it, and lets fire overlays from the "fires" asset folder be layered on
 * top through a PhotoSortrView. onCreate reads the "ImageLocation" extra and starts a camera,
 * gallery or crop request, and onActivityResult chains those into crop and then into
 * processPhotoUpdate, which shows the decoded result. Clicks on the horizontal list add overlays,
 * and the edit buttons and seek bars send flip, order, opacity and color changes to the selected
 * overlay. Several views and the preferences object are static so the static openFireEnhance and
 * setFireEnhanceEnable can reach them. EnhanceTask renders the composed layout into a bitmap,
 * stores it with the original in Constants, and opens EnhanceActivity.
 */
package com.jalbevia.picfirefx.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jalbevia.horizontal.listview.HorizontalListView;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * One object serves as the click listener for every button, the item listener for the fire list
 * and the change listener for all four seek bars, so each callback tells its sources apart by
 * comparing references.
 */
public class SketchActivity extends Activity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener,
		View.OnClickListener
{

	/**
	 * Request codes for startActivityForResult; together with PICK_FROM_CAMERA (11) and
	 * RESULT_LOAD_IMAGE (10) they are all distinct, because onActivityResult picks its branch from
	 * them.
	 */
	private final int CROP_IMAGE = 2;
	private final int PICK_FB_PICTURE = 3;
	private final int PICK_SHARE_VIA = 4;
	private final int SHOP_SCREEN = 5;

	/**
	 * orignal, bottomBmp and result are all set to the cropped photo once it is decoded;
	 * EnhanceTask later overwrites result with a snapshot of the composed layout.
	 */
	private Bitmap orignal, bottomBmp, topWordBmp, topTextureBmp;
	private Bitmap result;
	private ImageView sketchImageView;
	private CustomAdapter customAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Holds the "ImageLocation" extra, one of "from_camera", "from_gallery" or "from_facebook",
	 * which decides the first request onCreate starts.
	 */
	private String imageLocation;

	private LinearLayout adMobLayout;

	private AdView adView;
	private RelativeLayout seekbarControlLayout, finalLayout;
	private LinearLayout colorFilterLayout, flipControlLayout;
	private Button backButton, enhanceButton, trashButton, closeButton, applyButton, cancelButton, opacityApplyButton,
			opacityCancelButton, flipHorizontalButton, flipVerticalButton;
	private SeekBar adjustBar;
	private SeekBar adjustRedColorBar, adjustGreenColorBar, adjustBlueColorBar;

	/**
	 * Set by takeCameraPhoto before the camera starts and read again when its result arrives, so
	 * the crop step can find the captured file.
	 */
	private Uri mImageCaptureUri;

	private static final int PICK_FROM_CAMERA = 11;
	private static final int RESULT_LOAD_IMAGE = 10;
	private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";

	/**
	 * Asset file names under "fires", in the order AssetManager.list returns them; a list position
	 * maps straight to an index here.
	 */
	private String[] fires;

	// crop settings
	protected final int outputX = 600;
	/**
	 * With outputX, asks the crop activity for a 600 by 600 image; aspectX and aspectY of 1 keep
	 * the crop frame square.
	 */
	protected final int outputY = 600;
	protected final int aspectX = 1;
	protected final int aspectY = 1;
	/**
	 * False, so the crop activity writes its output to the EXTRA_OUTPUT file rather than returning
	 * a bitmap in the result extras.
	 */
	protected final boolean return_data = false;
	protected final boolean scale = true;
	/**
	 * Sent inverted as "noFaceDetection", so true here becomes false in the intent.
	 */
	protected final boolean faceDetection = true;
	protected final boolean circleCrop = false;

	/**
	 * Absolute path of the temp crop file, updated on each getTempFile call made while storage is
	 * mounted.
	 */
	String tempPath;

	/**
	 * Last value of each color seek bar, 0 to 255; every change sends all three so one channel
	 * keeps the other two.
	 */
	private int redColorStatus = 255;
	private int greenColorStatus = 255;
	private int blueColorStatus = 255;
	private boolean isFireFXEnable = true;
	private int space;
	private Animation shakeAnim;
	private Animation scaleAnim;
	private Animation pushDownIn;
	private Animation pushDownOut;
	/**
	 * Static so the static methods openFireEnhance and setFireEnhanceEnable can reach them; each
	 * onCreate replaces them with the newest instance's views.
	 */
	private static Button opacityButton;
	private static Button colorButton;
	private static Button bringToFrontButton;
	private static Button sendToBackButton;
	private static Button flipButton;
	/**
	 * Set in onCreate and used by openFireEnhance for its toast.
	 */
	private static Context context;
	private static Animation pushUpIn;
	private static Animation pushUpOut;
	private static RelativeLayout editControlLayout;
	private static HorizontalListView fireListView;
	private static PhotoSortrView fireFXView;
	private static ImageView fireEnhanceLock;
	/**
	 * The three purchase flags below are booleans in this preference file, each read with a
	 * default of false.
	 */
	private static final String PREFERENCE_NAME = "shop_preference";
	private static final String AD_MOB_PURCHASED = "admob_purchased";
	private static final String EFFECTS_PURCHASED = "effects_purchased";
	private static final String EDIT_FRAMES_TEXT_PURCHASED = "eft_purchased";
	/**
	 * Reassigned in processPhotoUpdate, onItemClick and the shop result; openFireEnhance reads it
	 * without reloading.
	 */
	private static SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sketch_layout);

		context = this;
		
        AssetManager am = getAssets();
        try
        {
			// On IOException the stack trace is printed and fires keeps its previous value.
			fires = am.list("fires");
		} catch (IOException e)
        {
			e.printStackTrace();
		}
		initialize();
		// The banner loads only when the ad flag is unset and a network is connected; in every
		// other case the ad container is hidden.
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		boolean isAppPurchased = preferences.getBoolean(AD_MOB_PURCHASED, false);
		if (!isAppPurchased) {
			if (isNetworkAvailable()) {
				initializeAdMob();
			} else {
				adMobLayout.setVisibility(View.GONE);
			}
		} else {
			adMobLayout.setVisibility(View.GONE);
		}
		// The URI from getData is used only by the "from_facebook" branch, which sends it straight
		// to crop.
		Intent intent = getIntent();
		Uri uri = intent.getData();
        imageLocation = intent.getStringExtra("ImageLocation");
        if(imageLocation.equals("from_camera"))
        {
        	takeCameraPhoto();
        	
        }
        else if(imageLocation.equals("from_gallery"))
        {
        	takeGalleryPhoto();
        	
        }
        else if(imageLocation.equals("from_facebook"))
        {
        	
        	takeFacebookPhoto(uri);
        	
        }
	}

	@Override
	public void onDestroy() {
		// adView stays null when initializeAdMob never ran, either because ads were bought or
		// because no network was found.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo yields null when no network is active, which counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void initializeAdMob() {
		String adMobID = getString(R.string.ad_mob_id);
		// The banner is created in code with the id from resources and added to the container from
		// the layout.
		adView = new AdView(this, AdSize.BANNER, adMobID);
		adMobLayout.addView(adView);
		adMobLayout.setVisibility(View.VISIBLE);

		AdRequest adRequest = new AdRequest();
		// Marks the emulator as a test device so requests from it get test ads.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
	}

	private void initialize()
	{
		pushDownIn = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
		pushDownOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		pushUpOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);

		adMobLayout = (LinearLayout) findViewById(R.id.ad_mob);
		fireEnhanceLock = (ImageView) findViewById(R.id.fire_enhance_lock);
		sketchImageView = (ImageView) findViewById(R.id.sketch_img);
		fireListView = (HorizontalListView) findViewById(R.id.fire_lst);
		// List taps reach onItemClick, which adds the chosen overlay.
		fireListView.setOnItemClickListener(this);
		
		fireFXView = (PhotoSortrView) findViewById(R.id.photo_sortr_view);
		// The overlay view starts non-clickable with a transparent background so the photo in
		// sketchImageView below shows through.
		fireFXView.setClickable(false);
		fireFXView.setBackgroundColor(Color.TRANSPARENT);

		finalLayout = (RelativeLayout) findViewById(R.id.final_img_layout);
		editControlLayout = (RelativeLayout) findViewById(R.id.edit_control_layout);
		seekbarControlLayout = (RelativeLayout) findViewById(R.id.seekbar_control_layout);
		colorFilterLayout = (LinearLayout) findViewById(R.id.color_filter_control_layout);
		flipControlLayout = (LinearLayout) findViewById(R.id.flip_control_layout);

		adjustBar = (SeekBar) findViewById(R.id.seekbar);
		adjustRedColorBar = (SeekBar) findViewById(R.id.red_seekbar);
		adjustGreenColorBar = (SeekBar) findViewById(R.id.green_seekbar);
		adjustBlueColorBar = (SeekBar) findViewById(R.id.blue_seekbar);
		adjustBar.setOnSeekBarChangeListener(this);
		adjustRedColorBar.setOnSeekBarChangeListener(this);
		adjustGreenColorBar.setOnSeekBarChangeListener(this);
		adjustBlueColorBar.setOnSeekBarChangeListener(this);
		backButton = (Button) findViewById(R.id.back_btn);
		enhanceButton = (Button) findViewById(R.id.enhance_btn);
		flipButton = (Button) findViewById(R.id.flip_btn);
		colorButton = (Button) findViewById(R.id.color_btn);
		opacityButton = (Button) findViewById(R.id.opacity_btn);
		sendToBackButton = (Button) findViewById(R.id.send_to_back_btn);
		bringToFrontButton = (Button) findViewById(R.id.bring_to_front_btn);
		trashButton = (Button) findViewById(R.id.trash_btn);
		closeButton = (Button) findViewById(R.id.close_btn);
		applyButton = (Button) findViewById(R.id.apply_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		opacityApplyButton = (Button) findViewById(R.id.opacity_apply_btn);
		opacityCancelButton = (Button) findViewById(R.id.opacity_cancel_btn);
		flipHorizontalButton = (Button) findViewById(R.id.flip_horizontal_btn);
		flipVerticalButton = (Button) findViewById(R.id.flip_vertical_btn);
		// Every button shares this activity as listener; onClick tells them apart by reference.
		backButton.setOnClickListener(this);
		enhanceButton.setOnClickListener(this);
		flipButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		opacityButton.setOnClickListener(this);
		sendToBackButton.setOnClickListener(this);
		bringToFrontButton.setOnClickListener(this);
		trashButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		opacityApplyButton.setOnClickListener(this);
		opacityCancelButton.setOnClickListener(this);
		flipHorizontalButton.setOnClickListener(this);
		flipVerticalButton.setOnClickListener(this);
		
	}

	private void takeFacebookPhoto(Uri uri) 
	{
		// Builds the same square crop request as crop(), but with PICK_FB_PICTURE so
		// onActivityResult can send a cancel back to the calling screen.
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("aspectX", aspectX);
		cropIntent.putExtra("aspectY", aspectY);
		cropIntent.putExtra("outputX", outputX);
		cropIntent.putExtra("outputY", outputY);
		cropIntent.putExtra("scale", scale);
		cropIntent.putExtra("return-data", return_data);
		// The cropped JPEG goes to the shared temp file that onActivityResult reopens through
		// getTempFile.
		cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getTempUri());
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropIntent.putExtra("noFaceDetection", !faceDetection);
		startActivityForResult(cropIntent, PICK_FB_PICTURE);
	}
	
	
	private Bitmap getFire(int position)
	{
		Bitmap bmp=null;
		try
		{
			// Position 2 opens "fires/" plus the third name in fires, so list positions must
			// follow the asset listing order.
			InputStream is = getAssets().open("fires/"+fires[position]);
			bmp= BitmapFactory.decodeStream(is);
			is.close();
			
		} catch (IOException e){
			// On an IOException the method returns null and the caller passes that null on to
			// addFireFX.
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	public void onClick(View v)
	{
		// Reference comparison against the stored buttons; a view matching none of them is
		// ignored.
		if (v == backButton)
    	{
			finish();
			
		} else if (v == enhanceButton)
    	{
			new EnhanceTask().execute();
			
		} else if (v == closeButton)
    	{
			// Undoes openFireEnhance: hides the edit bar and brings back and re-enables the fire
			// list.
			SketchActivity.editControlLayout.startAnimation(pushDownOut);
			SketchActivity.editControlLayout.setVisibility(View.INVISIBLE);
			
			SketchActivity.fireListView.startAnimation(pushDownIn);
			SketchActivity.fireListView.setVisibility(View.VISIBLE);
			SketchActivity.fireListView.setEnabled(true);
			
		} else if (v == flipButton)
    	{ 
			// Shows the flip controls only while an overlay is selected; unlike color and opacity,
			// it leaves the other buttons enabled.
			if(fireFXView.getIsPhotoSelected())
			{
				flipControlLayout.startAnimation(scaleAnim);
				flipControlLayout.setVisibility(View.VISIBLE);
			}
			
			
		} else if (v == colorButton)
    	{
			if(fireFXView.getIsPhotoSelected())
			{
				// Opens color mode and disables the overlay view and every other button, so only
				// apply or cancel leads out of it.
				colorFilterLayout.setVisibility(View.VISIBLE);
				colorFilterLayout.startAnimation(scaleAnim);
				seekbarControlLayout.setVisibility(View.INVISIBLE);
				flipControlLayout.setVisibility(View.INVISIBLE);
	
				fireFXView.setFireFXEnable(false);
				flipButton.setEnabled(false);
				opacityButton.setEnabled(false);
				sendToBackButton.setEnabled(false);
				bringToFrontButton.setEnabled(false);
				trashButton.setEnabled(false);
				closeButton.setEnabled(false);
				backButton.setEnabled(false);
				enhanceButton.setEnabled(false);
				// setProgress fires onProgressChanged when the value changes, and that callback
				// ignores fromUser, so each reset also sends 255 for that channel to
				// setColorFilter.
				adjustBlueColorBar.setProgress(255);
				adjustGreenColorBar.setProgress(255);
				adjustRedColorBar.setProgress(255);
			}
			
		} else if (v == opacityButton)
    	{
			
			// Opacity mode works like color mode, except it shows the single seek bar and resets
			// it to 255, which also reaches setOpacity through the listener.
			if(fireFXView.getIsPhotoSelected())
			{
				colorFilterLayout.setVisibility(View.INVISIBLE);
				seekbarControlLayout.startAnimation(shakeAnim);
				seekbarControlLayout.setVisibility(View.VISIBLE);
				flipControlLayout.setVisibility(View.INVISIBLE);
				
				fireFXView.setFireFXEnable(false);
				flipButton.setEnabled(false);
				colorButton.setEnabled(false);
				sendToBackButton.setEnabled(false);
				bringToFrontButton.setEnabled(false);
				trashButton.setEnabled(false);
				closeButton.setEnabled(false);
				backButton.setEnabled(false);
				enhanceButton.setEnabled(false);
				adjustBar.setProgress(255);
			}
			
			
		} else if (v == sendToBackButton)
    	{
			if(fireFXView.getIsPhotoSelected())
			{
				// Send to back, bring to front and delete all act only on the overlay
				// PhotoSortrView reports as selected.
				fireFXView.sendToBack();
			}
			
			
		} else if (v == bringToFrontButton)
    	{
			if(fireFXView.getIsPhotoSelected())
			{
				fireFXView.bringToFront();
			}
			
			
		} else if (v == trashButton)
    	{
			if(fireFXView.getIsPhotoSelected())
			{
				fireFXView.removeImage();
			}
			
		}else if (v == flipHorizontalButton)
    	{
			if(fireFXView.getIsPhotoSelected())
			{
				// 0 = horizontal flip
				fireFXView.setFlipImage(this, 0);
			}
			
			
		}else if (v == flipVerticalButton)
    	{
			if(fireFXView.getIsPhotoSelected())
			{
				// 1 = vertical flip
				fireFXView.setFlipImage(this, 1);
			}
			
			
		} else if (v == applyButton)
    	{
			// Closes both adjustment panels, re-enables everything that color or opacity mode
			// disabled, then asks the view to apply its changes.
			colorFilterLayout.setVisibility(View.INVISIBLE);
			seekbarControlLayout.setVisibility(View.INVISIBLE);
			
			fireFXView.setFireFXEnable(true);
			flipButton.setEnabled(true);
			colorButton.setEnabled(true);
			opacityButton.setEnabled(true);
			sendToBackButton.setEnabled(true);
			bringToFrontButton.setEnabled(true);
			trashButton.setEnabled(true);
			closeButton.setEnabled(true);
			backButton.setEnabled(true);
			enhanceButton.setEnabled(true);
			fireFXView.applyChanges();
			
		} else if (v == cancelButton)
    	{
			// Restores the same enabled state as apply but skips applyChanges and returns all four
			// bars to 255.
			colorFilterLayout.setVisibility(View.INVISIBLE);
			seekbarControlLayout.setVisibility(View.INVISIBLE);
			
			fireFXView.setFireFXEnable(true);
			flipButton.setEnabled(true);
			colorButton.setEnabled(true);
			opacityButton.setEnabled(true);
			sendToBackButton.setEnabled(true);
			bringToFrontButton.setEnabled(true);
			trashButton.setEnabled(true);
			closeButton.setEnabled(true);
			backButton.setEnabled(true);
			enhanceButton.setEnabled(true);
			
			// Through onProgressChanged these resets send opacity 255 and a 255,255,255 color
			// filter to the overlay view.
			adjustBar.setProgress(255);
			adjustBlueColorBar.setProgress(255);
			adjustGreenColorBar.setProgress(255);
			adjustRedColorBar.setProgress(255);
			
			
		} else if (v == opacityApplyButton)
    	{
			// Same steps as applyButton.
			colorFilterLayout.setVisibility(View.INVISIBLE);
			seekbarControlLayout.setVisibility(View.INVISIBLE);
			
			fireFXView.setFireFXEnable(true);
			flipButton.setEnabled(true);
			colorButton.setEnabled(true);
			opacityButton.setEnabled(true);
			sendToBackButton.setEnabled(true);
			bringToFrontButton.setEnabled(true);
			trashButton.setEnabled(true);
			closeButton.setEnabled(true);
			backButton.setEnabled(true);
			enhanceButton.setEnabled(true);
			fireFXView.applyChanges();
			
		} else if (v == opacityCancelButton)
    	{
			// Same steps as cancelButton.
			colorFilterLayout.setVisibility(View.INVISIBLE);
			seekbarControlLayout.setVisibility(View.INVISIBLE);
			
			fireFXView.setFireFXEnable(true);
			flipButton.setEnabled(true);
			colorButton.setEnabled(true);
			opacityButton.setEnabled(true);
			sendToBackButton.setEnabled(true);
			bringToFrontButton.setEnabled(true);
			trashButton.setEnabled(true);
			closeButton.setEnabled(true);
			backButton.setEnabled(true);
			enhanceButton.setEnabled(true);
			
			adjustBar.setProgress(255);
			adjustBlueColorBar.setProgress(255);
			adjustGreenColorBar.setProgress(255);
			adjustRedColorBar.setProgress(255);
		}
	}
	
	private void takeCameraPhoto() {
		Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The millisecond timestamp gives each capture its own file name in PicFireTemp rather
		// than one reused file.
		File dir = new File(Environment.getExternalStorageDirectory(), "PicFireTemp");
		dir.mkdirs();
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/PicFireTemp/",
				"tmp_contact_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		camIntent.putExtra("return-data", false);
		// The photo is written to mImageCaptureUri and no bitmap comes back in the result data.
		startActivityForResult(camIntent, PICK_FROM_CAMERA);

	}

	private void takeGalleryPhoto() {
		// The picked image URI arrives in onActivityResult under RESULT_LOAD_IMAGE and is passed
		// to crop.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * Null when getTempFile returns null, because storage is not mounted.
	 */
	private Uri getTempUri() {
		File file = getTempFile();
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * Returns null when external storage is not mounted, and tempPath then keeps its old value.
	 */
	private File getTempFile() {
		File file = null;
		// When storage is not mounted, no directory or file is created and null is returned.
		if (isSDCARDMounted()) {
			File dir = new File(Environment.getExternalStorageDirectory(), "PicFireTemp");
			dir.mkdirs();
			file = new File(Environment.getExternalStorageDirectory() + "/PicFireTemp/", TEMP_PHOTO_FILE);
			try {
				// createNewFile returns false without error if the file exists, so each call
				// reuses the same tempPhoto.jpg.
				file.createNewFile();
			} catch (IOException e) {
				// Error while creating file
				Toast.makeText(this, R.string.fileIOIssue, Toast.LENGTH_LONG).show();
			}
			// Stored on every mounted call, even after the create failed and a toast was shown.
			tempPath = file.getAbsolutePath();
		}
		return file;
	}

	private boolean isSDCARDMounted() {
		String media = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts as mounted; a read-only state returns false.
		if (media.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent;

		// A cancelled crop of a Facebook photo is reported to the album screen below.
		if (resultCode == RESULT_OK || requestCode == PICK_FB_PICTURE) {
			// Each chain ends in processPhotoUpdate: the camera and gallery results go to crop,
			// and the crop results, CROP_IMAGE or PICK_FB_PICTURE, reach it.
			switch (requestCode) {
			case CROP_IMAGE:
				if (resultCode == RESULT_OK) {
					// With return-data false the image is in the temp file, but this check still
					// requires a non-null result intent before loading it.
					if (data == null) {
						Log.w(getClass().getName(), "Null data, but RESULT_OK, from image picker!");
						Toast t = Toast.makeText(SketchActivity.this, R.string.no_photo_picked, Toast.LENGTH_SHORT);
						t.show();
						return;
					}
					// The temp file is loaded only when the result carries extras; with none,
					// nothing happens and the screen stays open.
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Calling getTempFile again returns the same tempPhoto.jpg path given to
						// the crop activity, now holding its output.
						File tempFile = getTempFile();
						processPhotoUpdate(tempFile);
					}
				} else {
					finish();
				}
				
				break;

			case PICK_FROM_CAMERA:
				// Crops the file the camera wrote to the URI saved in takeCameraPhoto.
				crop(mImageCaptureUri);
				break;
			case PICK_FB_PICTURE:
				if (resultCode == RESULT_OK) {
					if (data == null) {
						Log.w(getClass().getName(), "Null data, but RESULT_OK, from image picker!");
						Toast t = Toast.makeText(SketchActivity.this, R.string.no_photo_picked, Toast.LENGTH_SHORT);
						t.show();
						return;
					}
					Bundle extras = data.getExtras();
					if (extras != null) {
						File tempFile = getTempFile();
						processPhotoUpdate(tempFile);
					}
				} else {
					// No photo picked
					intent = new Intent();
					// A cancelled crop still ends with RESULT_OK, but this false flag tells the
					// calling screen that no photo was chosen.
					intent.putExtra("fb_pic_status", false);
					setResult(RESULT_OK, intent);
					finish();
				}

				break;

			case RESULT_LOAD_IMAGE:
				// The gallery returns the picked image as the intent's data URI.
				Uri selectedImage = data.getData();
				crop(selectedImage);
				break;
			case PICK_SHARE_VIA:
				// Closes the progress dialog that belongs to a share request once that request
				// returns.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case SHOP_SCREEN:
				{
					// On a successful shop result the effects flag is read again and a new adapter
					// is built so the list reflects the new purchase state.
					Log.e(getClass().getSimpleName(), "SHOP_SCREEN Result: "+resultCode);
					if (resultCode == RESULT_OK) {
						Log.e(getClass().getSimpleName(), "Result Ok.... "+resultCode);
						prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
						boolean isEffectsPurchasedNow = prefs.getBoolean(EFFECTS_PURCHASED, false);
						customAdapter = new CustomAdapter(SketchActivity.this, ResourceModel.FIRE_ITEMS, isEffectsPurchasedNow);
						fireListView.setAdapter(customAdapter);
					}
				}
				break;
			}

		} else {
			finish();
		}

	}

	private void crop(Uri uri) {
		// Uses the same crop extras as takeFacebookPhoto, but replies under CROP_IMAGE.
		Intent mIntent = new Intent("com.android.camera.action.CROP");
		mIntent.setDataAndType(uri, "image/*");

		mIntent.putExtra("aspectX", aspectX);
		mIntent.putExtra("aspectY", aspectY);
		mIntent.putExtra("outputX", outputX);
		mIntent.putExtra("outputY", outputY);
		mIntent.putExtra("scale", scale);
		mIntent.putExtra("return-data", return_data);
		mIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getTempUri());
		mIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		mIntent.putExtra("noFaceDetection", !faceDetection);
		startActivityForResult(mIntent, CROP_IMAGE);
	}

	private void processPhotoUpdate(File tempFile) {
		// The task receives the temp file; its onPostExecute override runs after the bitmap is
		// produced.
		ProcessProfilePhotoTask task = new ProcessProfilePhotoTask() {

			@Override
			protected void onPostExecute(Bitmap result) 
			{
				prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
				boolean isEffectsPurchasedNow = prefs.getBoolean(EFFECTS_PURCHASED, false);
				// The same bitmap becomes the original, the current result and the bottom layer,
				// and is shown in the photo view.
				orignal = result;
				SketchActivity.this.result = result;
				customAdapter = new CustomAdapter(SketchActivity.this, ResourceModel.FIRE_ITEMS, isEffectsPurchasedNow);
				// The fire list gets its adapter only now, so effects can be chosen only after a
				// photo has loaded.
				fireListView.setAdapter(customAdapter);
				bottomBmp=result;

				sketchImageView.setImageBitmap(orignal);
				System.gc();

			}
		};
		task.execute(tempFile);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Opacity and the color bars all forward the 0 to 255 progress value to the overlay view.
		if(seekBar == adjustBar)
		{
			fireFXView.setOpacity(this, progress);
		}
		else if(seekBar == adjustRedColorBar)
		{
			// Example: red moved to 100 with green and blue untouched sends 100, 255, 255.
			redColorStatus = progress;
			fireFXView.setColorFilter(this, redColorStatus, greenColorStatus,blueColorStatus);
		}
		else if(seekBar == adjustGreenColorBar)
		{
			greenColorStatus = progress;
			fireFXView.setColorFilter(this, redColorStatus, greenColorStatus, blueColorStatus);
		}
		else if(seekBar == adjustBlueColorBar)
		{
			blueColorStatus = progress;
			fireFXView.setColorFilter(this, redColorStatus, greenColorStatus, blueColorStatus);
		}
	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// This reads the effects flag, not the ad flag, whatever the local name says.
		boolean isAppPurchased = prefs.getBoolean(EFFECTS_PURCHASED, false);
		// only the first five effects are free until the effects are purchased
		if(isAppPurchased || position<5)
		{
			// Positions 0 to 4 are added without purchase; for example position 4 adds its overlay
			// while position 5 opens the buy prompt.
			Bitmap fireBitmap = getFire(position);
			fireFXView.addFireFX(this, fireBitmap);
		}
		else
		{
			getAlert("Would you like to buy fire effects?");
		}
	}
	
	private void getAlert(String msgText)
	{
		// Yes opens the store listing with an ACTION_VIEW intent; No just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert!");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(msgText);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalbevia.picfirefx"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	public static void openFireEnhance()
	{
		// Static so PhotoSortrView or other classes can call it; it uses the static views and
		// prefs from the current instance.
		if(fireFXView.getIsPhotoSelected())
		{
			// A disabled list means the edit bar is already open, so a second call changes
			// nothing.
			if(SketchActivity.fireListView.isEnabled())
			{
				SketchActivity.fireListView.startAnimation(pushUpOut);
				SketchActivity.fireListView.setVisibility(View.INVISIBLE);
				SketchActivity.fireListView.setEnabled(false);
				
				SketchActivity.editControlLayout.startAnimation(pushUpIn);
				SketchActivity.editControlLayout.setVisibility(View.VISIBLE);
				
				// Without the edit purchase, the lock icon shows and the flip, color, opacity and
				// order buttons stay disabled, leaving only trash, close, back and enhance usable.
				boolean isEditEffectsPurchased = prefs.getBoolean(EDIT_FRAMES_TEXT_PURCHASED, false);
				if(isEditEffectsPurchased)
				{
					fireEnhanceLock.setVisibility(View.INVISIBLE);
					flipButton.setEnabled(true);
					colorButton.setEnabled(true);
					opacityButton.setEnabled(true);
					sendToBackButton.setEnabled(true);
					bringToFrontButton.setEnabled(true);
				} else {
					fireEnhanceLock.setVisibility(View.VISIBLE);
					flipButton.setEnabled(false);
					colorButton.setEnabled(false);
					opacityButton.setEnabled(false);
					sendToBackButton.setEnabled(false);
					bringToFrontButton.setEnabled(false);
				}
			
				
			}
		}
		else
		{
			// With no selected overlay, the edit bar is not opened and a toast asks the user to
			// pick one.
			Log.e("SketchActivity","Please select fire image to edit.");
			Toast.makeText(context, "Please select fire image to edit.", Toast.LENGTH_SHORT)
			.show();
		}
	}

	public static void setFireEnhanceEnable(boolean isFireFxEnable) {
		// Only enables or disables the edit bar container itself, not the buttons inside it.
		SketchActivity.editControlLayout.setEnabled(isFireFxEnable);
		
	}
	
	private static Bitmap loadBitmapFromView(RelativeLayout v)
	{
        // Draws the layout into a new ARGB_8888 bitmap of its current size; a 600 by 600 layout
        // takes 1,440,000 bytes, and a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
	

	private class EnhanceTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute closes it.
			progressDialog = ProgressDialog.show(SketchActivity.this, null, "Loading...");

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) 
		{
			// Runs on the background thread and calls updateImage only while an overlay is
			// selected.
			if(fireFXView.getIsPhotoSelected())
			{
				fireFXView.updateImage();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Back on the UI thread, the whole composed layout, photo plus overlays, is captured
			// and stored in Constants with the original so EnhanceActivity can read both.
			SketchActivity.this.result = loadBitmapFromView(finalLayout);
			Constants.resultEnhamce = SketchActivity.this.result;
			Constants.originalEnhance = SketchActivity.this.orignal;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// Starts the enhance screen without finishing this one, so back returns here.
			Intent intent = new Intent(SketchActivity.this, EnhanceActivity.class);
			startActivity(intent);
			super.onPostExecute(result);
		}
	}

}
