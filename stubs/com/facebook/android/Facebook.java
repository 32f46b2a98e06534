package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the social network's sign-in and its Graph server. authorize() plays a login dialog
 * that the user accepts; request() logs what is asked and answers a small JSON body with an id.
 * Like a network call on Android, request() throws NetworkOnMainThreadException on the main thread.
 */
public class Facebook {
	private static final String TAG = "Facebook";
	private static final long SESSION_MILLIS = 60 * 60 * 1000;
	private static final AtomicInteger ids = new AtomicInteger();

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * No dialog or server here: a local one-hour token is set and onComplete runs at once on the
	 * caller's thread, where the real SDK answers later from its login flow.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Log.i(TAG, "authorize " + appId + " " + Arrays.toString(permissions));
		accessToken = "token-" + System.nanoTime();
		accessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		listener.onComplete(new Bundle());
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if( Looper.myLooper() == Looper.getMainLooper() ) {
			throw new NetworkOnMainThreadException();
		}
		Log.i(TAG, httpMethod + " " + graphPath + " " + params);
		return "{\"id\":\"" + ids.incrementAndGet() + "\"}";
	}
}
