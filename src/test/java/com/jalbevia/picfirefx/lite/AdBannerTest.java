/*
 * Checks the ad area of the enhance screen. An unpaid copy with a network shows one visible banner
 * 50 dp tall. Either a purchase flag or no active network hides the whole area.
 */
package com.jalbevia.picfirefx.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	/**
	 * Each call builds a fresh EnhanceActivity through setup, so it reads the preferences and
	 * network state as they are at that moment.
	 */
	private ViewGroup startAdArea() {
		Activity activity = Robolectric.buildActivity(EnhanceActivity.class).setup().get();
		return (ViewGroup) activity.findViewById(R.id.ad_mob);
	}

	@Test
	public void unpaidCopyWithNetworkShowsBannerStrip() {
		ViewGroup adArea = startAdArea();
		assertEquals(View.VISIBLE, adArea.getVisibility());
		assertEquals(1, adArea.getChildCount());
		View banner = adArea.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// 50 dp in pixels; at density 1.5, for example, the banner must be 75 px tall.
		assertEquals(Math.round(50 * banner.getResources().getDisplayMetrics().density), banner.getHeight());
	}

	@Test
	public void adAreaGoneWhenPurchasedOrOffline() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, so the activity built next sees the flag.
		context.getSharedPreferences("shop_preference", Context.MODE_PRIVATE).edit()
				.putBoolean("admob_purchased", true).commit();
		assertEquals(View.GONE, startAdArea().getVisibility());

		// Clearing the purchase makes the second check depend only on the network.
		context.getSharedPreferences("shop_preference", Context.MODE_PRIVATE).edit().clear().commit();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is how the shadow reports being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(View.GONE, startAdArea().getVisibility());
	}
}
