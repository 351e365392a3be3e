/*
 * Shows two pictures taken from static Constants fields and lets the user adjust brightness,
 * contrast, saturation, sharpness and blur with one seek bar, rotate in 90 degree steps, open
 * FramesActivity, or send either picture to an external editor and take its output back. Two
 * bitmap fields carry the edit state: orignalBmp is the base every seek-bar adjustment starts
 * from, and resultBmp holds the latest outcome, which the adjust helpers and setRotation overwrite
 * as a side effect. Apply copies resultBmp into the base and Cancel restores it. Brightness,
 * contrast and saturation previews render on each progress change, while sharpness and blur run in
 * AsyncTasks behind a progress dialog when the drag ends. A banner ad is added only when the
 * purchase flag is unset and a network is connected.
 */
package com.jalbevia.picfirefx.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalbevia.jhlabs.filter.GaussianFilter;
import com.jalbevia.jhlabs.filter.SharpenFilter;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.aviary.android.feather.library.utils.StringUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One object handles both click and seek-bar events. onClick identifies the source by comparing
 * the view with the stored fields. The seek-bar callbacks find the active adjustment by checking
 * which adjustment button is still enabled.
 */
public class EnhanceActivity extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String API_KEY = "xxxxx";

    /**
     * Request code sent with the editor intent in startFeather; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int ACTION_REQUEST_FEATHER = 100;
	
	public static final String LOG_TAG = "feather-launcher";
	
	/**
	 * Absolute path of the temporary JPEG. The editor receives this path both as its input data
	 * and as its output target.
	 */
	private String mOutputFilePath;
	/**
	 * Folder that getNextFileName creates names in; while it is null or does not exist, that
	 * method returns null.
	 */
	private File mGalleryFolder;
	private static final String FOLDER_NAME = "aviary";
	/**
	 * Per-launch editor session id, a SHA-256 of the current time in milliseconds joined to the
	 * key.
	 */
	private String mSessionId;
	
	private SeekBar adjustBar;
	private RelativeLayout enhanceControl;
	private RelativeLayout seekBarControlLayout;
	private RelativeLayout rotateControl;
	private Button backButton;
	private Button closeButton;
	private Button applyButton;
	private Button cancelButton;
	private Button brightnessButton;
	private Button contrastButton;
	private Button rotateButton;
	private Button rotateLeftButton;
	private Button rotateRightButton;
	private Button saturationButton;
	private Button sharpnessButton;
	private Button blurButton;
	private Button frameButton;
	private Bitmap picBmp;
	/**
	 * picBmp and picOrigBmp are the two source pictures; tapping wholeImageView or
	 * orignalImageView makes one of them the new base.
	 */
	private Bitmap picOrigBmp;
		
	/**
	 * Latest bar values for blur radius and sharpen passes. They are stored during the drag and
	 * consumed by the background tasks in onStopTrackingTouch.
	 */
	private int blurValue;
	private int sharpnessValue;
	
	private ImageView picImageView;
	private ImageView wholeImageView;
	private ImageView orignalImageView;
	private LinearLayout enhanceSelector;

	private Animation zoomEnter;
	private Animation zoomExit;
	private Animation zoomOutExit;
	private Animation scaleAnim;
	private Animation pushDownOut;
	private Animation pushUpOut;
	private Animation shakeAnim;
	
	/**
	 * Shared by both tasks: onPreExecute assigns it and the onPostExecute overrides in
	 * onStopTrackingTouch dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Latest edited picture. It is what the frames button hands on, and what Apply turns into the
	 * new base.
	 */
	private Bitmap resultBmp;
	/**
	 * Base for the seek-bar adjustments, so dragging back and forth never compounds earlier
	 * previews.
	 */
	private Bitmap orignalBmp;
	
	private static final String AD_MOB_PURCHASED = "admob_purchased";
	private static final String PREFERENCE_NAME	 = "shop_preference";
	private LinearLayout adMobLayout;
	private AdView adView;
	
	/**
	 * Start and end angles for the next left turn. setRotation rewrites both pairs from the angle
	 * just reached, so each animation starts where the last one ended.
	 */
	private float leftFrom = 0.0f;
	private float leftTo = 90.0f;
	
	/**
	 * 360 to 270 is the same orientation as 0 to -90, giving the first right turn a -90 step from
	 * the unrotated position.
	 */
	private float rightFrom = 360.0f;
	private float rightTo = 270.0f;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enhance_layout);
            
        // Must run before the ad check below, because it looks up adMobLayout.
        initialize();
        
        SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final boolean adMobPurchased = prefs.getBoolean(AD_MOB_PURCHASED, false);
        if(adMobPurchased == false)
        {
        	if(isNetworkAvailable())
        	{
        		initializeAdMob();
        	}
        	else
        	{
        		adMobLayout.setVisibility(View.GONE);
        	}
        }
        else
        {
        	adMobLayout.setVisibility(View.GONE);
        }

        // Base and result start as the same object as picBmp, so Cancel before any adjustment
        // simply redisplays picBmp.
        picBmp 		  = Constants.resultEnhamce;
        picOrigBmp	  = Constants.originalEnhance;
        orignalBmp    = picBmp;
        resultBmp	  = orignalBmp; 
        
        picImageView.setImageBitmap(picBmp);
        wholeImageView.setImageBitmap(picBmp);
	    orignalImageView.setImageBitmap(picOrigBmp);
            
    }
	
	@Override
	public void onDestroy()
	{
		// adView is only created by initializeAdMob, so it stays null when ads were skipped.
		if(adView != null)
		{
			adView.destroy();
		}
		
		super.onDestroy();
	}
    
	/**
	 * Returns false when there is no active network or the active one is not connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds a banner with the id from resources, inserts it into the ad layout and makes that
	 * layout visible, then requests an ad.
	 */
	private void initializeAdMob()
	{
		String adMobID = getString(R.string.ad_mob_id);
		
		// Create the adView
	    adView = new AdView(this, AdSize.BANNER, adMobID);
	    
	    // get the parent layout to add adView runtime
	    adMobLayout.addView(adView);
	    adMobLayout.setVisibility(View.VISIBLE);
	   
	    AdRequest adRequest = new AdRequest();
	    // Marks the emulator as a test device, so ad requests made from an emulator are test
	    // requests.
	    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	    adView.loadAd(adRequest);
	}
	
	/**
	 * Looks up the views, loads the animations and registers this object as listener. It must run
	 * after setContentView, or findViewById returns null.
	 */
	private void initialize()
	{
		adMobLayout 	 = (LinearLayout)findViewById(R.id.ad_mob);
		
		zoomEnter 		 = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
		zoomExit  		 = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
		zoomOutExit 	 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_exit);
		scaleAnim 		 = AnimationUtils.loadAnimation(this, R.anim.scale);
		pushDownOut  	 = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		pushUpOut  		 = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		shakeAnim        = AnimationUtils.loadAnimation(this,R.anim.shake);
		
		adjustBar            = (SeekBar)findViewById(R.id.seekbar);
		adjustBar.setOnSeekBarChangeListener(this);
		enhanceControl       = (RelativeLayout)findViewById(R.id.enhance_contral);
		enhanceSelector      = (LinearLayout)findViewById(R.id.enhance_selector);
		seekBarControlLayout = (RelativeLayout)findViewById(R.id.seekbar_control_layout);
		rotateControl		 = (RelativeLayout)findViewById(R.id.rotate_control_layout);
		
		picImageView	  	 = (ImageView)findViewById(R.id.sketch_img);
		wholeImageView	  	 = (ImageView)findViewById(R.id.whole_photo);
		orignalImageView	 = (ImageView)findViewById(R.id.bg_photo);
		
		backButton       	 = (Button)findViewById(R.id.back_btn);
		frameButton	       	 = (Button)findViewById(R.id.fx_btn);
		rotateButton	     = (Button)findViewById(R.id.rotate_btn);
		brightnessButton     = (Button)findViewById(R.id.brightness_btn);
		contrastButton       = (Button)findViewById(R.id.contrast_btn);
		saturationButton     = (Button)findViewById(R.id.saturation_btn);
		sharpnessButton		 = (Button)findViewById(R.id.sharpness_btn);
		blurButton			 = (Button)findViewById(R.id.blur_btn);
		closeButton      	 = (Button)findViewById(R.id.close_btn);
		applyButton      	 = (Button)findViewById(R.id.apply_btn);
		cancelButton	     = (Button)findViewById(R.id.cancel_btn);
		rotateLeftButton     = (Button)findViewById(R.id.rotate_left_btn);
		rotateRightButton    = (Button)findViewById(R.id.rotate_right_btn);
		
		backButton.setOnClickListener(this);
		frameButton.setOnClickListener(this);
		wholeImageView.setOnClickListener(this);
		orignalImageView.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		brightnessButton.setOnClickListener(this);
		contrastButton.setOnClickListener(this);
		saturationButton.setOnClickListener(this);
		sharpnessButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);
	}
	
	
	/**
	 * The five adjustment branches share one pattern. They show the seek-bar panel, hide rotation,
	 * and disable every other adjustment button plus back, frames, rotate and close, leaving the
	 * tapped button enabled as the mode marker. Apply and Cancel stay usable and re-enable
	 * everything.
	 */
	public void onClick(View v) {
		
		if (v == backButton)
		{
			this.finish();
		}
		else if (v == frameButton)
		{
			// Hands the picture over through a static field, so it includes rotations and any
			// adjustment already rendered into resultBmp, applied or not.
			Constants.resultFrames = resultBmp;
			Intent intent = new Intent(EnhanceActivity.this, FramesActivity.class);
			startActivity(intent);
		}
		else if(v == wholeImageView)
		{
			// Makes picBmp both base and result, previews it, and sends it to the editor.
			orignalBmp = picBmp;
			resultBmp = orignalBmp;
			picImageView.setImageBitmap(resultBmp);
			startFeather(resultBmp);
		}
		else if(v == orignalImageView)
		{
			// Same as the branch above, but with picOrigBmp as the starting picture.
			orignalBmp = picOrigBmp;
			resultBmp = orignalBmp;
			picImageView.setImageBitmap(resultBmp);
			startFeather(resultBmp);
		}
		else if (v == closeButton)
		{
			// Leaves adjustment mode by hiding the control panel and the rotate row and showing
			// the selector again.
			enhanceControl.startAnimation(pushDownOut);
			enhanceSelector.startAnimation(scaleAnim);
			enhanceSelector.setVisibility(View.VISIBLE);
			enhanceControl.setVisibility(View.INVISIBLE);
			rotateControl.setVisibility(View.INVISIBLE);
		}
	
		else if (v == saturationButton)
		{
			seekBarControlLayout.startAnimation(shakeAnim);
	    	seekBarControlLayout.setVisibility(View.VISIBLE);
	    	rotateControl.setVisibility(View.INVISIBLE);
	    	backButton.setEnabled(false);
	    	frameButton.setEnabled(false);
	    	blurButton.setEnabled(false);
	    	brightnessButton.setEnabled(false);
	    	sharpnessButton.setEnabled(false);
	    	contrastButton.setEnabled(false);
	    	rotateButton.setEnabled(false);
	    	closeButton.setEnabled(false);
			// The bar runs 0 to 510 with 255 in the middle. onProgressChanged divides by 255, so
			// the middle gives saturation 1.0, the unchanged picture.
			adjustBar.setMax(510);
			adjustBar.setProgress(255);
		}
		else if(v == blurButton)
		{
			seekBarControlLayout.startAnimation(shakeAnim);
	    	seekBarControlLayout.setVisibility(View.VISIBLE);
	    	rotateControl.setVisibility(View.INVISIBLE);
	    	backButton.setEnabled(false);
	    	frameButton.setEnabled(false);
	    	saturationButton.setEnabled(false);
	    	brightnessButton.setEnabled(false);
	    	sharpnessButton.setEnabled(false);
	    	contrastButton.setEnabled(false);
	    	rotateButton.setEnabled(false);
	    	closeButton.setEnabled(false);
			// The bar value is used directly as the Gaussian radius, from 0 to 100.
			adjustBar.setMax(100);
			adjustBar.setProgress(0);
		}
		else if(v == brightnessButton)
	    {
	    	seekBarControlLayout.startAnimation(shakeAnim);
	    	seekBarControlLayout.setVisibility(View.VISIBLE);
	    	rotateControl.setVisibility(View.INVISIBLE);
	    	backButton.setEnabled(false);
	    	frameButton.setEnabled(false);
	    	blurButton.setEnabled(false);
	    	saturationButton.setEnabled(false);
	    	sharpnessButton.setEnabled(false);
	    	contrastButton.setEnabled(false);
	    	rotateButton.setEnabled(false);
	    	closeButton.setEnabled(false);
			// Middle position 255 maps to a brightness offset of 0.
			adjustBar.setMax(510);
			adjustBar.setProgress(255);
	    }
	    else if(v == sharpnessButton)
	    {
	    	seekBarControlLayout.startAnimation(shakeAnim);
	    	seekBarControlLayout.setVisibility(View.VISIBLE);
	    	rotateControl.setVisibility(View.INVISIBLE);
	    	backButton.setEnabled(false);
	    	frameButton.setEnabled(false);
	    	blurButton.setEnabled(false);
	    	brightnessButton.setEnabled(false);
	    	saturationButton.setEnabled(false);
	    	contrastButton.setEnabled(false);
	    	rotateButton.setEnabled(false);
	    	closeButton.setEnabled(false);
			// Value is the number of sharpen passes, from 0 to 10.
			adjustBar.setMax(10);
			adjustBar.setProgress(0);
	    }
	    else if(v == contrastButton)
	    {
	    	seekBarControlLayout.startAnimation(shakeAnim);
	    	seekBarControlLayout.setVisibility(View.VISIBLE);
	    	rotateControl.setVisibility(View.INVISIBLE);
	    	backButton.setEnabled(false);
	    	frameButton.setEnabled(false);
	    	blurButton.setEnabled(false);
	    	brightnessButton.setEnabled(false);
	    	sharpnessButton.setEnabled(false);
	    	saturationButton.setEnabled(false);
	    	rotateButton.setEnabled(false);
	    	closeButton.setEnabled(false);
			// Middle position 255 maps to a contrast scale of exactly 1.
			adjustBar.setMax(510);
			adjustBar.setProgress(255);
	    }
	    else if (v == applyButton)
	    {
	    	// Commits the current preview: the next adjustment starts from resultBmp instead of
	    	// the old base.
	    	seekBarControlLayout.startAnimation(pushUpOut);
	    	seekBarControlLayout.setVisibility(View.INVISIBLE);
	    	saturationButton.setEnabled(true);
	    	backButton.setEnabled(true);
	    	frameButton.setEnabled(true);
	    	blurButton.setEnabled(true);
	    	brightnessButton.setEnabled(true);
	    	sharpnessButton.setEnabled(true);
	    	contrastButton.setEnabled(true);
	    	rotateButton.setEnabled(true);
	    	closeButton.setEnabled(true);
	    	orignalBmp = resultBmp;
	    }
	    else if(v == cancelButton)
		{
			seekBarControlLayout.startAnimation(zoomExit);
			seekBarControlLayout.setVisibility(View.INVISIBLE);
			saturationButton.setEnabled(true);
	    	backButton.setEnabled(true);
	    	frameButton.setEnabled(true);
	    	blurButton.setEnabled(true);
	    	brightnessButton.setEnabled(true);
	    	sharpnessButton.setEnabled(true);
	    	contrastButton.setEnabled(true);
	    	rotateButton.setEnabled(true);
	    	closeButton.setEnabled(true);
			// Discards the preview by pointing the result back at the base.
			resultBmp = orignalBmp;
			picImageView.setImageBitmap(orignalBmp);
		}
		else if (v == rotateButton)
	    {
			// Only reveals the rotate buttons; the adjustment buttons keep their enabled state.
			rotateControl.startAnimation(shakeAnim);
	    	rotateControl.setVisibility(View.VISIBLE);
	    }
	    else if (v == rotateLeftButton)
	    {
	    	// Each left press advances the angle by +90 and each right press by -90. Example: left
	    	// gives 0 to 90, then a right press turns 90 back to 0.
	    	setRotation(leftFrom,leftTo);
	    }
	    else if (v == rotateRightButton)
	    {
	    	setRotation(rightFrom,rightTo);
	    }   		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch(requestCode) {
	        case ACTION_REQUEST_FEATHER: {
	            
	            if (resultCode == RESULT_OK) {
	                // URI of the edited image returned by the editor.
	                Uri uri = data.getData(); 
	                updatePhoto(uri);
	            }
	            
	            break;
	        }
	    }
	}

	private void updatePhoto(Uri uri){
	    ImageLoader.ImageSizes sizes = new ImageLoader.ImageSizes();
	    // Decodes the edited image, capped at 600x600, as the new result and the new base, so the
	    // next adjustment starts from the edit.
	    resultBmp = DecodeUtils.decode(this, uri, 600, 600, sizes );
	    orignalBmp = resultBmp;
	    picImageView.setImageBitmap(resultBmp);
	}

	/**
	 * The mode checks run in a fixed order, so the first enabled button wins. Brightness and
	 * contrast receive progress minus 255: bar 300 gives +45, and bar 0 gives -255. Saturation
	 * gets the raw position.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(brightnessButton.isEnabled())
		{
			int value = progress - 255;
			Bitmap bmp = adjustBrightness(orignalBmp, value); 
			picImageView.setImageBitmap(bmp);
		}
		else if(contrastButton.isEnabled())
		{
			int value = progress - 255;
			Bitmap bmp = adjustContrast(orignalBmp, value); 
			picImageView.setImageBitmap(bmp);
		}
		else if(saturationButton.isEnabled())
		{
			Bitmap bmp = adjustSaturation(orignalBmp, progress); 
			picImageView.setImageBitmap(bmp);
		}
		else if(sharpnessButton.isEnabled())
		{
			// Sharpness and blur only record the value here; the work happens when the drag ends.
			sharpnessValue = progress;
		}
		else if(blurButton.isEnabled())
		{
			blurValue = progress;
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {
			
	}
	
	/**
	 * Runs the slow filters once per drag on a background task. Each task starts from orignalBmp,
	 * not from the previous preview.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(sharpnessButton.isEnabled())
		{
			// Zero passes shows the base directly without starting a task.
			if(sharpnessValue != 0 )
			{
				SharpnessTask st = new SharpnessTask(orignalBmp, sharpnessValue){
					
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);

						// The dialog was opened in this same task's onPreExecute; dismissing it
						// before the new picture appears ends the wait state.
						if(progressDialog.isShowing())
							progressDialog.dismiss();
						picImageView.setImageBitmap(result);
					}
				};
				
				st.execute();
			}
			else
			{
				picImageView.setImageBitmap(orignalBmp);
			}
		}
		else if(blurButton.isEnabled())
		{
			// Unlike sharpness, blur starts a task even for radius 0.
			BlurTask bt = new BlurTask(orignalBmp, blurValue){
				
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);

					if(progressDialog.isShowing())
						progressDialog.dismiss();
					picImageView.setImageBitmap(result);
				}
			};
			
			bt.execute();
		}
	}
	
	/**
	 * The colour matrix adds the offset to red, green and blue and leaves alpha alone. Results are
	 * clamped to 0..255: red 200 with +45 becomes 245, and with +100 becomes 255. The draw goes
	 * into a new bitmap of the same size and config, stored in resultBmp, so Apply commits exactly
	 * what the preview shows.
	 */
	private Bitmap adjustBrightness(Bitmap image, int progress)
	{ 
	    resultBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),image.getConfig()); 
	     
	    Canvas canvas = new Canvas(resultBmp); 
	     
	    Paint paint = new Paint(); 
	    ColorMatrix cm = new ColorMatrix(); 
	    cm.set(new float[] {1,0,0,0,progress,0,1,0,0,progress ,0,0,1,0,progress,0,0,0,1,0}); 
	    paint.setColorFilter(new ColorMatrixColorFilter(cm)); 
	    Matrix matrix = new Matrix(); 
	     
	    canvas.drawBitmap(image, matrix, paint); 
	     
	    return resultBmp; 
	}

	/**
	 * Multiplies red, green and blue by 1 + offset/510, with no additive term. The scale spans 0.5
	 * at bar 0 to 1.5 at bar 510, so red 100 becomes 50 or 150.
	 */
	private Bitmap adjustContrast(Bitmap image, int progress){
		resultBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),image.getConfig());
	     
	    Canvas canvas = new Canvas(resultBmp); 
	     
	    Paint paint = new Paint(); 
	    ColorMatrix cm = new ColorMatrix(); 
	    float scale =  progress/510.0f;
	    scale =  scale+1;
	    cm.set(new float[] {scale,0,0,0,0,0,scale,0,0,0 ,0,0,scale,0,0,0,0,0,1,0}); 
	    paint.setColorFilter(new ColorMatrixColorFilter(cm)); 
	    Matrix matrix = new Matrix(); 
	     
	    canvas.drawBitmap(image, matrix, paint); 
	     
	    return resultBmp; 
	}
	
	/**
	 * Saturation is position/255, from 0 (greyscale) through 1 (unchanged) to 2 at bar 510.
	 */
	private Bitmap adjustSaturation(Bitmap image, int progress)
	{ 
	    resultBmp = Bitmap.createBitmap(image.getWidth(), image.getHeight(),image.getConfig()); 
	     
	    Canvas canvas = new Canvas(resultBmp); 
	     
	    Paint paint = new Paint(); 
	    ColorMatrix cm = new ColorMatrix(); 
	    float value = progress/255.0f;
	    cm.setSaturation(value);
	    paint.setColorFilter(new ColorMatrixColorFilter(cm)); 
	    Matrix matrix = new Matrix(); 
	     
	    canvas.drawBitmap(image, matrix, paint); 
	     
	    return resultBmp; 
	}
	
	/**
	 * Copies the pixels into an int array and applies a fresh SharpenFilter once per pass, each
	 * pass filtering the previous output. Zero passes returns an unchanged ARGB_8888 copy. It runs
	 * on the task's worker thread and assigns resultBmp there.
	 */
	private Bitmap adjustSharpness(Bitmap src, int progress)
	{
		int[] pix;
		int w = src.getWidth();
		int h = src.getHeight();
		pix = new int[w*h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		
		SharpenFilter ft;
		
		for (int i = 0; i < progress; i++)
		{
			ft = new SharpenFilter();
			pix = ft.filter( pix, w, h ); 
		}
		
		resultBmp = Bitmap
				.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
		
		return resultBmp;
	}
	
	/**
	 * A single Gaussian pass with the bar value as radius, rebuilt as an ARGB_8888 bitmap and
	 * stored in resultBmp.
	 */
	private Bitmap adjustBlur(Bitmap src, int progress)
	{
		int[] pix;
		int w = src.getWidth();
		int h = src.getHeight();
		pix = new int[w*h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		
		GaussianFilter ft = new GaussianFilter();
		ft.setRadius(progress);
		pix = ft.filter( pix, w, h ); 
		
		resultBmp = Bitmap
				.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
		
		return resultBmp;
	}
	
	private void setRotation(float fromDegrees,float toDegrees)
	{

		// Both pairs restart from the angle just reached. After a left turn to 90, the next left
		// turn is 90 to 180 and the next right turn is 90 to 0.
		leftFrom  = toDegrees;
		leftTo    = toDegrees + 90.0f;
		
		rightFrom = toDegrees;
		rightTo   = toDegrees - 90.0f;

		// Pivot is the view's centre in pixels. With fill-after the view stays turned once the 111
		// ms animation ends, while the displayed bitmap itself is not replaced.
		int pivotX  = (picImageView.getWidth())/2;
        int pivotY  = (picImageView.getHeight())/2;
        
        RotateAnimation rotate = new RotateAnimation(fromDegrees,toDegrees,pivotX,pivotY);
    	rotate.setInterpolator(new LinearInterpolator());
    	rotate.setDuration(111);
        rotate.setFillAfter(true);
        picImageView.startAnimation(rotate);
        
	    Matrix matrix = new Matrix();
	    // resultBmp already holds the earlier turns, so it is rotated only by this call's 90 degree
	    // step and the result is then stored back into resultBmp. The mapped bounds size the new
	    // bitmap, so a 400x300 image rotated by 90 degrees becomes 300x400.
	    matrix.setRotate(toDegrees - fromDegrees, resultBmp.getWidth() / 2, resultBmp.getHeight() / 2);
	    RectF rectF = new RectF(0, 0, resultBmp.getWidth(), resultBmp.getHeight());
	    matrix.mapRect(rectF);
	    // The turn is about the old centre, so the mapped bounds start off the origin unless the
	    // picture is square; shifting them back keeps the whole picture inside the new bitmap.
	    matrix.postTranslate(-rectF.left, -rectF.top);
	    // The new bitmap is always ARGB_8888, whatever the source config.
	    Bitmap targetBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(targetBitmap);
	    canvas.drawBitmap(
	    		resultBmp, 
	    		matrix, 
	    		new Paint());
	    
	    resultBmp = targetBitmap;

	}
	
	/**
	 * Holds the source and the pass count for one run. The dialog is opened on the UI thread
	 * before adjustSharpness runs in the background; the execute parameters are not read.
	 */
	private class SharpnessTask extends AsyncTask<String, Void, Bitmap>{

		int progress;
		Bitmap src;
		public SharpnessTask(Bitmap src,int progress)
		{
			this.src=src;
			this.progress = progress;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(EnhanceActivity.this, null, "Wait...");
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return adjustSharpness(src, progress);
		}
	}
	
	/**
	 * Same structure as SharpnessTask, but it runs adjustBlur with the stored radius.
	 */
	private class BlurTask extends AsyncTask<String, Void, Bitmap>{

		int progress;
		Bitmap src;
		public BlurTask(Bitmap src,int progress)
		{
			this.src=src;
			this.progress = progress;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(EnhanceActivity.this, null, "Wait...");
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return adjustBlur(src, progress);
		}
	}
	
	/**
	 * Encodes the picture as a quality-100 JPEG in memory and writes it to a new temp file in the
	 * external cache dir. Then it launches the editor with that file as both input and output, so
	 * the editor's result lands in the same file.
	 */
	private void startFeather(Bitmap result){

	    Uri uri=null;

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    File file = null;

	    try {

	        file = File.createTempFile("temp", ".jpg", getExternalCacheDir());
	        file.createNewFile();

	        FileOutputStream fos = new FileOutputStream(file);
	        fos.write( baos.toByteArray() );
	        fos.close();
	        uri = Uri.fromFile(file);
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	        file = null;
	    }
	    
	    // The storage check happens after the temp file write was attempted. If writing failed,
	    // file is null and the failure dialog is shown instead.
	    if(!isExternalStorageAvilable())
	    {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.external_storage_na_title);
	        builder.setMessage(R.string.external_storage_na_message);
	        AlertDialog dialog = builder.create();
	        dialog.show();
	    }
	    else
	    {
	        if (file != null) {
	            
	            mOutputFilePath = file.getAbsolutePath();
	            
	            final Intent newIntent = new Intent(this, FeatherActivity.class);
	            newIntent.setData(uri);
	            newIntent.putExtra("API_KEY", API_KEY);
	            newIntent.putExtra("output", Uri.parse("file://" + mOutputFilePath));
	            newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
	            newIntent.putExtra("output-quality", 90);
	            DisplayMetrics metrics = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(metrics);
	            // The editor size cap is the larger screen side divided by 0.8: a 1280 by 720
	            // screen gives 1600.
	            final int imageMaxSize = (int) (Math.max( metrics.widthPixels, metrics.heightPixels ) / 0.8);
	            
	            newIntent.putExtra("max-image-size", imageMaxSize );
	            
	            newIntent.putExtra("effect-enable-borders", true);
	            
	            // get session
	            mSessionId = StringUtils.getSha256( System.currentTimeMillis() + API_KEY );
	            Log.d( LOG_TAG, "session: " + mSessionId + ", size: " + mSessionId.length() );
	            newIntent.putExtra("output-hires-session-id", mSessionId);
	            
	            startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
	        }
	        else
	        {
	            new AlertDialog.Builder(this)
	                    .setTitle(android.R.string.dialog_alert_title)
	                    .setMessage("Failed to create a new File")
	                    .show();
	        }
	    }    
	}
	
    /**
     * True only when external storage reports the mounted state; read-only or absent storage
     * returns false.
     */
    private boolean isExternalStorageAvilable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals( state );
    }
	
    /**
     * Builds a timestamped name such as prefix_millis.jpg in the gallery folder. The file itself
     * is not created.
     */
    private File getNextFileName(){
        
        if( mGalleryFolder != null && mGalleryFolder.exists() ){
            return new File( mGalleryFolder, FOLDER_NAME + "_" + System.currentTimeMillis() + ".jpg" ); 
        }
        return null;
    }
    
    /**
     * Picks the public Pictures folder on API 8 and newer, and the storage root below that,
     * because the public-directory call is missing there. It then uses an aviary subfolder,
     * creating it if needed. A null base or a failed mkdirs falls back to the external storage
     * root.
     */
    private File createFolders(){
        File baseDir;
        
        if( Build.VERSION.SDK_INT < 8 ) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
        }
        
        if( baseDir == null ){
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            Log.d(LOG_TAG, "Pictures folder: " + baseDir.getAbsolutePath() );
            File aviaryFolder = new File( baseDir, FOLDER_NAME );
            
            if( aviaryFolder.exists() ){
                baseDir = aviaryFolder;
            }
            else if( aviaryFolder.mkdirs() ){
                baseDir = aviaryFolder;
            }
            else {
                baseDir = Environment.getExternalStorageDirectory();
            }
        }
        
        return baseDir;
    }
}
