/*
 * Stand-in for the AdMob SDK's AdView (the ad service is not rebuilt). No ad network is
 * contacted: once loadAd is called it shows a plain banner-sized strip where the ad would be,
 * and destroy hides it again.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.rgb(255, 224, 138));
		setVisibility(View.INVISIBLE);
	}

	public void loadAd(AdRequest adRequest) {
		setVisibility(View.VISIBLE);
	}

	public void destroy() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
	}
}
