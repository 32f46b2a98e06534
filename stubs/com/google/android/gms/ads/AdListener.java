package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: the callbacks an ad answers with, empty by default.
 */
public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdOpened() {}
	public void onAdClosed() {}
	public void onAdLeftApplication() {}
}
