/*
 * Bridges a Unity game to Android: static methods, all working through one lazily created
 * instance, show AdMob banners or interstitials, sign in to Play Games leaderboards, open URLs,
 * store pages and SMS, share text and post to Facebook. createBannerView stores the Activity that
 * the other methods use and builds either an interstitial or a banner pinned to the top or bottom.
 * requestBannerAd then loads the ad, and showBannerView and hideBannerView change what is on
 * screen. View work is posted to the UI thread with runOnUiThread. The instance is also the ads'
 * listener and forwards each ad event to the Unity object named through setCallbackHandlerName.
 */
package com.google.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;

public class AdMobPlugin extends AdListener {
	/**
	 * Shared instance, created by instance() on first use; every static method reads and writes
	 * its fields.
	 */
	private static AdMobPlugin instance;
	AdView adView;
    /**
     * When non-null, the interstitial takes precedence over adView in requestBannerAd,
     * showBannerView and hideBannerView.
     */
    InterstitialAd interstitialAd;
	/**
	 * Name of the Unity GameObject that receives ad events; while null, events are not forwarded.
	 */
	private String callbackHandlerName;
	
	public static final String VERSION = "1.4";
	private final static String LOGTAG = "AdMobPlugin";
	
	/**
	 * Play Games client, built on the first signIn and reused by later calls.
	 */
	private GoogleApiClient mClient;
	    
	public static AdMobPlugin instance() {
		if( instance == null ) {
			instance = new AdMobPlugin();
		}
			
		return instance;
	}
	
	/**
	 * Assigned only in createBannerView, and the other static methods call through it, so
	 * createBannerView must run first.
	 */
	private Activity activity;
	
	/**
	 * Builds the client once with the Games API and scope, then connects only if it is not already
	 * connected; connect() returns before the connection is made, so isSignedIn can still be false
	 * right after this call.
	 */
	public static void signIn(final String placeholder) {
		if( instance().mClient == null ) {      			
			Builder builder = new GoogleApiClient.Builder(instance().activity);
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			
			instance().mClient = builder.build();
		}
		
		if( instance().mClient != null ) {
			if( !instance().mClient.isConnected() ) {
    			instance().mClient.connect();
    		}
		}
	}
	
	public static void logError(String text) {
		Log.e(LOGTAG, text);		
	}
	
	public static void logInfo(String text) {
		Log.i(LOGTAG,text);		
	}
	
	public static boolean isSignedIn(String placeholder) {
		return instance().mClient != null && instance().mClient.isConnected();
	}
	
	/**
	 * The score is submitted only while connected; otherwise the call does nothing.
	 */
	public static void saveScore(final String leaderboard, final Integer value) {				
		if( instance().mClient != null && instance().mClient.isConnected() ) {
			Games.Leaderboards.submitScore(instance().mClient, leaderboard, value);
		}
	}
	
	public static void openLeaderboard(String leaderboard) {
		// Because connecting completes later, the leaderboard opens on this call only if the
		// client was already connected.
		signIn(null);
				
		AdMobPlugin plugin = instance();
		
		if( plugin.mClient != null && plugin.mClient.isConnected() ) {
			plugin.activity.startActivity(Games.Leaderboards.getLeaderboardIntent(instance().mClient, leaderboard));
		}
	}
	
	public static void openURL(String url) {
		AdMobPlugin plugin = instance();
		
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        plugin.activity.startActivity(intent);
	}
	
	public static void notify(final String message) {		
		final AdMobPlugin plugin = instance();
		
		// A Toast must be created on the UI thread, so the call is posted there even when this
		// runs on another thread.
		plugin.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(plugin.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});		
	}
	
	/**
	 * Returns true when some app that handles plain-text ACTION_SEND has a package name starting
	 * with appName.
	 */
	public static boolean checkAvailability(String appName) {
		AdMobPlugin plugin = instance();
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
				
		PackageManager pm = plugin.activity.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		
		boolean resolved = false;
		
		for(ResolveInfo ri : resolveInfos) {
			// The package name is lowercased but appName is not, so appName needs to be lowercase
			// to match, e.g. "com.example" matches "com.example.chat".
			if( ri.activityInfo != null && ri.activityInfo.packageName != null && ri.activityInfo.packageName.toLowerCase().startsWith(appName) ) {
				resolved = true;
				break;
			}
		}
		
		return resolved;
	}
	
	public static void rate(String appIdentifier) {
		AdMobPlugin plugin = instance();
				
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appIdentifier));
        plugin.activity.startActivity(intent);
	}
	
	public static void prepareSMS(final String text) {
		AdMobPlugin plugin = instance();
		
		// Opens the messaging app with no recipient set and the text prefilled through the
		// sms_body extra.
		Uri uri = Uri.fromParts("sms", "", null);
		Intent intentSMS = new Intent(Intent.ACTION_VIEW, uri);
		intentSMS.putExtra("sms_body", text);
		plugin.activity.startActivity(intentSMS);
	}
	
	public static void shareWithFacebook(String text) {
		AdMobPlugin plugin = instance();
	
		// Constructing the task starts the whole authorize-then-post flow; the object is not kept.
		new FacebookPost(plugin.activity, text);
	}
	
	/**
	 * Sends plain text, adding a subject only when non-null; a non-null dialogMessage wraps the
	 * intent in a chooser with that title.
	 */
	public static void share(final String subject, final String bodyText, final String appPackageName, String dialogMessage) {
		final AdMobPlugin plugin = instance();
		
		Intent intent = new Intent();
		
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		if( subject != null ) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		
		intent.putExtra(Intent.EXTRA_TEXT, bodyText);
		
		// Targets the first handler whose lowercased package name starts with appPackageName; when
		// none matches, the intent stays open to any handler.
		if( appPackageName != null ) {
			PackageManager pm = plugin.activity.getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
			
			for(ResolveInfo ri : resolveInfos) {
				if( ri.activityInfo != null && ri.activityInfo.packageName != null ) {
					if( ri.activityInfo.packageName.toLowerCase().startsWith(appPackageName) ) {
						intent.setPackage(ri.activityInfo.packageName);
						break;
					}
				}
			}
		}
		
		if( dialogMessage != null ) {
			plugin.activity.startActivity(Intent.createChooser(intent, dialogMessage));
		} else {
			plugin.activity.startActivity(intent);
		}
	}
	
	/**
	 * Posts a message to the user's Facebook feed on a background thread, keeping the token and
	 * expiry in private shared preferences so a valid session skips authorization.
	 */
	public static class FacebookPost extends AsyncTask<Void, Void, Void> {
		Facebook facebook;
		Activity activity;
		String message;
		
		static final String[] PERMISSIONS = new String[] { "publish_stream" };
		
		private static final String KEY = "facebook-credentials";
		private static final String TOKEN = "access_token";
		private static final String EXPIRES = "expires_in";
		
		private void showToast(final String message) {
			// post() runs on the background thread, so toasts are sent to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}	
			});
		}
		
		/**
		 * Returns whether the preferences commit succeeded.
		 */
		public boolean saveCredentials(Facebook facebook) {
			Editor editor = activity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
			editor.putString(TOKEN, facebook.getAccessToken());
			editor.putLong(EXPIRES, facebook.getAccessExpires());
			return editor.commit();
		}
		
		/**
		 * With nothing stored the token is null and the expiry 0, and the returned session check
		 * then reports whether the restored session is usable.
		 */
		public boolean restoreCredentials(Facebook facebook) {
			SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
			facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
			facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
			return facebook.isSessionValid();
		}
		
		// Authorizes first when the stored session is not valid, then posts in the background.
		public FacebookPost(final Activity activity, String message) {
			this.activity = activity;
			this.message = message;
						
			facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			restoreCredentials(facebook);
						
			// Authorization shows a dialog and execute() starts the task from here, so both run on
			// the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!facebook.isSessionValid()) {
					    facebook.authorize(activity, PERMISSIONS, -1, new DialogListener() {
					    	@Override
							public void onComplete(Bundle values)
					        {
					        	saveCredentials(facebook);
					        	// The task starts only after authorization completes; on error or
					        	// cancel nothing is posted.
					        	execute();			        					        	
					        }
			
					        public void onFacebookError(FacebookError error) {
					        }
					        
					        public void onError(DialogError error) {			        }
					        @Override
							public void onCancel(){
					        }	        
					    });
					} else {
						execute();
					}					
				}		
			});
		}
		
		public void post() {
			Bundle params = new Bundle();
			
			params.putString("message", message);
			
			try {
				// Reads "/me" before posting; an IOException from either request skips to the
				// failure toast.
				facebook.request("/me");
				
                String response = facebook.request("/me/feed", params, "POST");
                // handle the various post-response/error conditions here.
                if (response == null || response.equals("") || response.equals("false")) {
                    showToast("Blank response.");
                } else {                        
                    showToast("Your post was successful.");                        
                }
            } catch (IOException e) {
            	showToast("Failed to post.");
            	e.printStackTrace();
            }
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			post();
			return null;
		}
	}
	
	public static void createBannerView(final Activity activity, final String publisherId, final String adSizeString, final boolean atTop) {
		Log.d(LOGTAG, "called createBannerView in Java code");
		
		final AdMobPlugin plugin = instance();
		
		// Stored before the UI work is posted, so later calls find the Activity even before the
		// view exists.
		plugin.activity = activity;
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// "INTER" selects an interstitial, which has no view to add; any other string goes
				// through adSizeFromSize to a banner.
				if (adSizeString.equals("INTER")) {
					plugin.interstitialAd = new InterstitialAd(activity);
					plugin.interstitialAd.setAdUnitId(publisherId);
					plugin.interstitialAd.setAdListener(plugin);
				} else {
					AdSize adSize = adSizeFromSize(adSizeString);
				
					plugin.adView = new AdView(activity);
					plugin.adView.setAdSize(adSize);
					plugin.adView.setAdUnitId(publisherId);
					plugin.adView.setAdListener(plugin);
				
					// The banner sits in its own LinearLayout added over the content with top or
					// bottom gravity, which is why hiding it leaves the rest of the screen
					// untouched.
					LinearLayout layout = new LinearLayout(activity);
					FrameLayout.LayoutParams layoutParams;
					layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = atTop ? Gravity.TOP : Gravity.BOTTOM;
					activity.addContentView(layout, layoutParams);
				
					LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					layout.addView(plugin.adView, adParams);
				}
			}
		});
	}
	
	public static void setCallbackHandlerName(String callbackHandlerName) {
		AdMobPlugin plugin = instance();
		
		plugin.callbackHandlerName = callbackHandlerName;
	}
	
	public static void requestBannerAd(final boolean testMode) {
		// Same as the two-argument form with no extra test device, so test mode registers only the
		// emulator.
		requestBannerAd(testMode, null);
	}
	
	/**
	 * Test mode always registers the emulator, plus the given device id unless it is null or
	 * empty. An interstitial takes precedence over a banner when both exist, as in showBannerView.
	 */
	public static void requestBannerAd(final boolean testMode, final String testDeviceId) {
		
		final AdMobPlugin plugin = instance();
		
		if (plugin.activity == null) {
			Log.e(LOGTAG, "Activity is null. Call createBannerView before requestBannerAd.");
		} else {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The check runs on the UI thread after createBannerView's posted work, which
					// runs first because the UI thread takes posted tasks in order.
					if (instance().adView == null && instance().interstitialAd == null) {
						Log.e(LOGTAG, "AdView is null. Aborting requestBannerAd.");
					} else {
						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						if (testMode) {
						    adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
						    if (testDeviceId != null && !"".equals(testDeviceId)) {
						    	adRequestBuilder.addTestDevice(testDeviceId);
						    }
						}
						
						if (instance().interstitialAd == null) {
							instance().adView.loadAd(adRequestBuilder.build());
						} else {
							instance().interstitialAd.loadAd(adRequestBuilder.build());
						}
					}
				}
			});
		}
	}
	
	public static void showBannerView() {
		final AdMobPlugin plugin = instance();
		
		if (plugin.activity == null) {
			Log.e(LOGTAG, "Activity is null. Call createBannerView before showBannerView.");
		} else {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (instance().adView == null && instance().interstitialAd == null) {
						Log.e(LOGTAG, "AdView is null. Aborting showBannerView.");
					} else if (instance().interstitialAd != null) {
						// An interstitial that has not finished loading is not shown, and this
						// call does nothing.
						if (instance().interstitialAd.isLoaded()) {
							instance().interstitialAd.show();
						}
					} else {
						// A banner is shown by making its view visible again after hideBannerView
						// set it to GONE.
						instance().adView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	public static void hideBannerView() {
		Log.d(LOGTAG, "called hideBannerView in Java code");
		
		final AdMobPlugin plugin = instance();
		
		if (plugin.activity == null) {
			Log.e(LOGTAG, "Activity is null. Call createBannerView before hideBannerView.");
		} else {
			plugin.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Returns early, so hideBannerView has no effect once an interstitial exists.
					if (instance().interstitialAd != null) {
						return;
					}
					
					if (instance().adView == null) {
						Log.e(LOGTAG, "AdView is null. Aborting hideBannerView.");
					} else {
						// GONE rather than INVISIBLE, so the wrapper layout takes no space.
						instance().adView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Maps "BANNER" and "SMART_BANNER" to their sizes; any other string, null included, logs a
	 * warning and returns null.
	 */
	public static AdSize adSizeFromSize(String size) {
		AdSize result = null;
		if ("BANNER".equals(size)) {
			result = AdSize.BANNER;
		} else if ("SMART_BANNER".equals(size)) {
			result = AdSize.SMART_BANNER;
		} else {
			Log.w(LOGTAG, String.format("Unexpected ad size string: %s", size));
		}
		
		return result;
	}
	
	/**
	 * The ad callbacks below each send one fixed Unity message name, and only when a handler name
	 * is set.
	 */
	@Override
	public void onAdLoaded() {
		if (callbackHandlerName != null) {
			UnityPlayer.UnitySendMessage(callbackHandlerName, "OnReceiveAd", "");
		}
	}
		  
	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (callbackHandlerName != null) {
			// The error code goes as a decimal string, e.g. 3 becomes "3".
			UnityPlayer.UnitySendMessage(callbackHandlerName, "OnFailedToReceiveAd", String.valueOf(errorCode));
		}
	}
		  
	@Override
	public void onAdOpened() {
		if (callbackHandlerName != null) {
			UnityPlayer.UnitySendMessage(callbackHandlerName, "OnPresentScreen", "");
		}
	}
		
	@Override
	public void onAdClosed() {
		if (callbackHandlerName != null) {
			UnityPlayer.UnitySendMessage(callbackHandlerName, "OnDismissScreen", "");
		}      
	}
		  
	@Override
	public void onAdLeftApplication() {
		if (callbackHandlerName != null) {
			UnityPlayer.UnitySendMessage(callbackHandlerName, "OnLeaveApplication", "");
		}
	}
}
