package com.google.android.gms.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request: it keeps the test device ids it was built with, and
 * answers an ad's load at once, with no network.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	/**
	 * Logs the load and answers the listener: the invalid-request code without an ad unit id or a
	 * size, else loaded. Returns whether an ad was loaded.
	 */
	boolean load(String adUnitId, Object size, AdListener listener) {
		Log.i("Ads", "loadAd " + adUnitId + " size " + size + " test devices " + testDevices);
		// Fails through the listener with code 1 here; the real ad view throws
		// IllegalStateException when the unit id or size is unset.
		if( adUnitId == null || adUnitId.isEmpty() || size == null ) {
			listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
			return false;
		}
		listener.onAdLoaded();
		return true;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
