/*
 * Stand-in for the ad service's banner size, not the real ad library: only the size BaseActivity
 * names.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Carries no dimensions, unlike the library's size.
	 */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
