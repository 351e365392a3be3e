/*
 * Stand-in for the AdMob SDK's AdSize (the ad service is not rebuilt): only the banner size,
 * in dp, that the screens ask for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
