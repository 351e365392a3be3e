/*
 * Drives the enhance screen with native graphics and checks what it displays, or hands on through
 * the Constants slots, after colour bars, sharpen and blur, apply and cancel, rotation and the
 * external editor act on a 16×16 two-colour picture. setUp stores the picture before the activity
 * is built, and the last test calls the two filters directly on small pixel arrays.
 */
package com.jalbevia.picfirefx.lite;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.aviary.android.feather.FeatherActivity;
import com.jalbevia.jhlabs.filter.GaussianFilter;
import com.jalbevia.jhlabs.filter.SharpenFilter;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceActivityTest {
	/**
	 * The picture is A in its left eight columns and B in its right eight, so a sharp vertical
	 * edge lies between x=7 and x=8.
	 */
	static final int A = 0xff643214, B = 0xffc8a078;
	Bitmap src = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
	EnhanceActivity a;

	@Before
	public void setUp() {
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++) src.setPixel(x, y, x < 8 ? A : B);
		// Must be set before buildActivity, because the activity reads the picture when it is
		// created.
		Constants.resultEnhamce = Constants.originalEnhance = src;
		a = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
	}

	void click(int id) { a.findViewById(id).performClick(); }
	SeekBar bar() { return a.findViewById(R.id.seekbar); }
	Bitmap shown() { return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.sketch_img)).getDrawable()).getBitmap(); }
	/**
	 * Red of the pixel in row 1 at column x; column 1 lies in the A half and column 14 in the B
	 * half.
	 */
	int r(int x) { return red(shown().getPixel(x, 1)); }

	Bitmap lift(int tool) throws Exception {
		click(tool);
		// Actions 0 and 1 are ACTION_DOWN and ACTION_UP at the bar's right end, so the bar is
		// pressed and released at full travel, which is when these filters run.
		for (int act = 0; act < 2; act++) bar().dispatchTouchEvent(MotionEvent.obtain(0, 0, act, bar().getWidth(), 5, 0));
		// The result is posted to the main looper, so the loop idles it up to 500 times, 20 ms
		// apart, until the shown bitmap is no longer src.
		for (int i = 0; i < 500 && shown() == src; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
		return shown();
	}

	@Test
	public void colourBarsChangePixels() {
		click(R.id.brightness_btn);
		bar().setProgress(300);
		assertEquals(145, r(1));
		click(R.id.cancel_btn);
		click(R.id.contrast_btn);
		bar().setProgress(510);
		assertEquals(150, r(1));
		click(R.id.cancel_btn);
		click(R.id.saturation_btn);
		bar().setProgress(0);
		int p = shown().getPixel(1, 1);
		assertTrue(red(p) == green(p) && red(p) == blue(p) && red(p) > 0);
	}

	@Test
	public void sharpenAndBlurRunWhenFingerLifts() throws Exception {
		lift(R.id.sharpness_btn);
		// Sharpen deepens the edge: the last A column drops and the first B column rises. Cancel
		// must then restore the very same src object.
		assertTrue(r(7) < 100 && r(8) > 200);
		click(R.id.cancel_btn);
		assertSame(src, shown());
		lift(R.id.blur_btn);
		assertTrue(r(7) > 100 && r(8) < 200);
	}

	@Test
	public void applyKeepsCancelDrops() {
		click(R.id.brightness_btn);
		bar().setProgress(300);
		click(R.id.apply_btn);
		click(R.id.brightness_btn);
		bar().setProgress(300);
		// The applied step is kept, so a second step at 300 stacks: 145 becomes 190, a rise of 45
		// each time. Cancel drops only the unapplied step.
		assertEquals(190, r(1));
		click(R.id.cancel_btn);
		assertEquals(145, r(1));
	}

	int[] turned() {
		// Samples the top row on the left (1,1) and the right (14,1) of the picture passed on
		// through Constants.resultFrames.
		click(R.id.fx_btn);
		Bitmap r = Constants.resultFrames;
		return new int[] {r.getPixel(1, 1), r.getPixel(14, 1)};
	}

	@Test
	public void twoLeftTurnsGive180AndRightTurnsBack() {
		click(R.id.rotate_btn);
		click(R.id.rotate_left_btn);
		click(R.id.rotate_left_btn);
		// Two quarter turns swap the halves; one turn back leaves a net quarter turn, which puts a
		// single colour across the whole top row.
		assertArrayEquals(new int[] {B, A}, turned());
		click(R.id.rotate_right_btn);
		assertArrayEquals(new int[] {A, A}, turned());
	}

	@Test
	public void turnedWidePictureFillsItsNewBounds() {
		// 16×8 strip taken from rows 4 to 11; the activity is rebuilt so that it loads this strip.
		Constants.resultEnhamce = Bitmap.createBitmap(src, 0, 4, 16, 8);
		a = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
		click(R.id.rotate_btn);
		click(R.id.rotate_left_btn);
		click(R.id.fx_btn);
		Bitmap r = Constants.resultFrames;
		// The turned output must be 8 wide, with A along its top and B along its bottom, so the
		// picture fills its new bounds rather than being clipped to the old ones.
		assertEquals(8, r.getWidth());
		assertArrayEquals(new int[] {A, A, B, B}, new int[] {r.getPixel(0, 0), r.getPixel(7, 0), r.getPixel(0, 15), r.getPixel(7, 15)});
	}

	@Test
	public void editorRoundTripShowsDecodedPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.close_btn);
		assertEquals(View.VISIBLE, a.findViewById(R.id.enhance_selector).getVisibility());
		click(R.id.whole_photo);
		IntentForResult s = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, s.requestCode);
		assertEquals(s.intent.getData(), s.intent.getParcelableExtra("output"));
		Activity f = Robolectric.buildActivity(FeatherActivity.class, s.intent).setup().get();
		Matrix mirror = new Matrix();
		mirror.setScale(-1, 1);
		// A mirrored copy, B left and A right, is written as JPEG into the file the editor was
		// told to fill.
		Bitmap edit = Bitmap.createBitmap(src, 0, 0, 16, 16, mirror, false);
		try (FileOutputStream o = new FileOutputStream(s.intent.getData().getPath())) {
			edit.compress(Bitmap.CompressFormat.JPEG, 100, o);
		}
		shadowOf(a).receiveResult(s.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertNotSame(src, shown());
		// The tolerance of 20 absorbs JPEG loss. The brightness click afterwards must keep showing
		// the edited picture.
		assertTrue(Math.abs(r(1) - 200) < 20 && Math.abs(r(14) - 100) < 20);
		click(R.id.brightness_btn);
		assertTrue(Math.abs(r(1) - 200) < 20);
	}

	@Test
	public void editorErrorPaths() {
		click(R.id.whole_photo);
		// With storage unmounted a dialog appears and nothing is started.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.whole_photo);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
		assertSame(src, shown());
	}

	@Test
	public void filterRules() {
		// Sharpen leaves the two end pixels unchanged and pushes the inner pair apart to the
		// channel limits, giving the same output whether the row is laid out as 4×1 or 1×4.
		int[] in = {0x80646464, 0x80646464, 0x80c8c8c8, 0x80c8c8c8};
		int[] out = {0x80646464, 0x80000000, 0x80ffffff, 0x80c8c8c8};
		SharpenFilter s = new SharpenFilter();
		assertArrayEquals(out, s.filter(in, 4, 1));
		assertArrayEquals(out, s.filter(in, 1, 4));
		int[] dot = new int[25];
		java.util.Arrays.fill(dot, 0x40000000);
		dot[12] = 0x40ffffff;
		GaussianFilter g = new GaussianFilter();
		// With no radius set, the Gaussian filter returns equal pixels in a new array.
		int[] same = g.filter(dot, 5, 5);
		assertArrayEquals(dot, same);
		assertNotSame(dot, same);
		g.setRadius(2);
		int[] b = g.filter(dot, 5, 5);
		int sum = 0;
		// With radius 2 every pixel keeps its alpha, and the blue values sum to within 13 of the
		// single 255 input, so the dot is spread rather than lost.
		for (int p : b) { sum += p & 0xff; assertEquals(0x40, p >>> 24); }
		assertTrue(blue(b[12]) < 255 && blue(b[11]) > 0 && b[11] == b[13] && b[7] == b[17] && b[7] == b[11]);
		assertTrue(Math.abs(sum - 255) < 13);
	}
}
