package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's full-screen ad: loaded after a successful load, shown once.
 */
public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = request.load(adUnitId, "INTERSTITIAL", listener);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if( loaded ) {
			Log.i("Ads", "show interstitial " + adUnitId);
			loaded = false;
			// Only onAdOpened follows; onAdClosed, sent when the real ad is dismissed, never comes
			// here.
			listener.onAdOpened();
		}
	}
}
