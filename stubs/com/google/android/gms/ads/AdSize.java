package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes.
 */
public enum AdSize {
	/**
	 * The real AdSize is a class whose constants carry a width and height.
	 */
	BANNER, SMART_BANNER
}
