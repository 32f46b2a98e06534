/*
 * Each test clears the plugin's static singleton, builds a fresh activity, drives AdMobPlugin's
 * static entry points and checks effects through Robolectric shadows: the content view's children,
 * started intents, toasts, and lines the stubs log under tags such as "Unity", "Ads", "Games" and
 * "Facebook". The stubs answer synchronously, on the main looper or on a background thread, so a
 * test decides when queued work runs by idling the main looper or calling awaitPosts. Log
 * assertions compare whole transcripts, so an extra or reordered message in the plugin or a stub
 * fails them.
 */
package com.google.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.android.Facebook;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

/**
 * Goes through AdMobPlugin's static calls as a game makes them and reads what the game or the user
 * would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The plugin keeps its instance in a private static field that can outlive a test;
		// clearing it by reflection makes each test start with no activity and no handler name,
		// which the error and handler-name tests depend on, and renaming the field breaks every
		// test.
		Field instance = AdMobPlugin.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The messages logged under tag, one a line. */
	private static String log(String tag) {
		// Joins, in order, every message logged under the tag since the test began, each followed
		// by a newline, so no messages give "" and a test can compare a whole transcript.
		StringBuilder lines = new StringBuilder();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag) ) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	/**
	 * checkAvailability and share find a handler only through a registration like this one, as the
	 * tests below show.
	 */
	private void addShareHandler(String packageName) {
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), handler);
	}

	/**
	 * Takes a started intent off the shadow's queue so a later call does not see it again; null
	 * when none is left.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the background posts queued so far, then runs what they handed to the main thread. */
	private static void awaitPosts() throws Exception {
		// The serial executor runs tasks one at a time in submission order, so this no-op
		// completes only after every task queued before it, and get() blocks until then. Those
		// tasks hand their results to the main looper, which runs nothing until idle(); without it
		// a result toast would not yet be shown.
		FutureTask<Void> afterPost = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(afterPost);
		afterPost.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerIsPlacedLoadedHiddenAndShown() {
		// An unknown name gives null here; see the unknown-size test for what that does to a load.
		assertEquals(AdSize.BANNER, AdMobPlugin.adSizeFromSize("BANNER"));
		assertEquals(AdSize.SMART_BANNER, AdMobPlugin.adSizeFromSize("SMART_BANNER"));
		AdMobPlugin.setCallbackHandlerName("Ads");
		AdMobPlugin.createBannerView(activity, "unit", "SMART_BANNER", true);
		// With true as the last createBannerView argument the wrapping layout, the content view's
		// first child, gets TOP gravity and the full width.
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(Gravity.TOP, params.gravity);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
		View adView = layout.getChildAt(0);
		assertTrue(adView instanceof AdView);

		// The stub request answers on this thread before returning, so the callback is already
		// logged and no idling is needed.
		AdMobPlugin.requestBannerAd(false);
		assertEquals("Ads.OnReceiveAd()\n", log("Unity"));
		// Hide and show change the ad view itself, not its wrapping layout.
		AdMobPlugin.hideBannerView();
		assertEquals(View.GONE, adView.getVisibility());
		AdMobPlugin.showBannerView();
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void interstitialAddsNoViewAndIsShownOnceLoaded() {
		AdMobPlugin.setCallbackHandlerName("Ads");
		// An "INTER" size string makes an interstitial rather than a banner: no view is added, the
		// load reports OnReceiveAd, and show opens the loaded ad, giving OnPresentScreen.
		AdMobPlugin.createBannerView(activity, "unit", "INTER", false);
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		AdMobPlugin.requestBannerAd(false);
		AdMobPlugin.hideBannerView();
		AdMobPlugin.showBannerView();
		assertEquals("Ads.OnReceiveAd()\nAds.OnPresentScreen()\n", log("Unity"));
		// With the "called X in Java code" trace lines stripped nothing is left, so none of these
		// calls, hide included, logged a warning or error under the plugin tag.
		assertEquals("", log("AdMobPlugin").replaceAll("called .* in Java code\n", ""));
	}

	@Test
	public void adEventsReachTheGameOnlyAfterTheHandlerIsNamed() {
		// The listener callbacks are called directly, which tests their mapping to game messages
		// without loading an ad.
		AdMobPlugin plugin = AdMobPlugin.instance();
		plugin.onAdLoaded();
		// With no handler name the event is dropped, not held: the later transcript holds only the
		// five events sent after naming.
		assertEquals("", log("Unity"));
		AdMobPlugin.setCallbackHandlerName("Ads");
		plugin.onAdLoaded();
		// The error code becomes the message text, so 3 gives OnFailedToReceiveAd(3).
		plugin.onAdFailedToLoad(3);
		plugin.onAdOpened();
		plugin.onAdClosed();
		plugin.onAdLeftApplication();
		assertEquals("Ads.OnReceiveAd()\nAds.OnFailedToReceiveAd(3)\nAds.OnPresentScreen()\nAds.OnDismissScreen()\nAds.OnLeaveApplication()\n", log("Unity"));
	}

	@Test
	public void signInConnectsAsynchronously() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		// signIn starts a connection whose success the stub posts to the main looper, so
		// isSignedIn stays false until the looper is idled.
		AdMobPlugin.signIn(null);
		assertFalse(AdMobPlugin.isSignedIn(null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AdMobPlugin.isSignedIn(null));
	}

	@Test
	public void scoreIsSubmittedOnlyWhenConnected() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		// A score saved before connecting is dropped, not queued: only the second one, 7, reaches
		// the Games log.
		AdMobPlugin.saveScore("board", 5);
		assertEquals("", log("Games"));
		AdMobPlugin.signIn(null);
		shadowOf(Looper.getMainLooper()).idle();
		AdMobPlugin.saveScore("board", 7);
		assertEquals("submitScore board 7\n", log("Games"));
	}

	@Test
	public void leaderboardOpensOnlyOnceConnected() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		// Nothing opens while the client is unconnected; idling completes the connection started
		// by the calls above, so the second call starts the leaderboard intent.
		AdMobPlugin.openLeaderboard("board");
		assertNull(started());
		shadowOf(Looper.getMainLooper()).idle();
		AdMobPlugin.openLeaderboard("board");
		assertEquals("board", started().getStringExtra("leaderboardId"));
	}

	@Test
	public void urlRateAndSmsOpenTheirActivities() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		AdMobPlugin.openURL("https://example.com/");
		Intent url = started();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("https://example.com/", url.getDataString());
		AdMobPlugin.rate("com.example.game");
		assertEquals("market://details?id=com.example.game", started().getDataString());
		AdMobPlugin.prepareSMS("hello");
		Intent sms = started();
		assertEquals("sms:", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
	}

	@Test
	public void notifyShowsAToast() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		AdMobPlugin.notify("Level up");
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkAvailabilityMatchesAHandlerByPrefix() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		// With no handler even the empty prefix finds nothing. Once one exists, "" matches it
		// because every name starts with it, and the match ignores case: "com.example" finds
		// "com.Example.Chat", while "org.other" finds nothing.
		assertFalse(AdMobPlugin.checkAvailability(""));
		addShareHandler("com.Example.Chat");
		assertTrue(AdMobPlugin.checkAvailability("com.example"));
		assertFalse(AdMobPlugin.checkAvailability("org.other"));
		assertTrue(AdMobPlugin.checkAvailability(""));
	}

	@Test
	public void shareIsPinnedToTheMatchingPackage() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		addShareHandler("com.example.chat");
		// With a subject and a prefix matching a handler, the send goes straight to that package
		// with no chooser, and a null chooser title causes no failure.
		AdMobPlugin.share("Subject", "Body", "com.example", null);
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("com.example.chat", intent.getPackage());
		assertEquals("Subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWithoutSubjectOrMatchGoesThroughAChooser() {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		addShareHandler("com.example.chat");
		// A null subject and a prefix with no match give a chooser titled by the last argument,
		// wrapping an unpinned intent without a subject extra.
		AdMobPlugin.share(null, "Body", "org.other", "Share with");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertNull(intent.getPackage());
		assertFalse(intent.hasExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookPostAuthorizesOnceThenPosts() throws Exception {
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		// Two posts show that authorization happens once: the transcript has one authorize line,
		// while each post makes its own GET /me and POST /me/feed off the main thread, since the
		// stub's request throws there.
		for( String message : new String[] { "first", "second" } ) {
			AdMobPlugin.shareWithFacebook(message);
			awaitPosts();
			assertEquals("Your post was successful.", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("authorize YOUR_FACEBOOK_APP_ID [publish_stream]\nGET /me Bundle[{}]\nPOST /me/feed Bundle[{message=first}]\n"
				+ "GET /me Bundle[{}]\nPOST /me/feed Bundle[{message=second}]\n", log("Facebook"));
	}

	@Test
	public void completedPostDialogPostsOffTheMainThread() throws Exception {
		// The listener gets its own client, so no plugin setup is needed. onComplete is called on
		// the main thread, where the stub's request would throw, so the log line that appears
		// after awaitPosts shows the post ran on another thread. Its path is me/feed, without the
		// leading slash seen in the plugin's own post.
		new PostDialogListener("hello", new Facebook("app")).onComplete(new Bundle());
		awaitPosts();
		assertEquals("POST me/feed Bundle[{message=hello}]\n", log("Facebook"));
	}

	@Test
	public void logWritesUnderThePluginTag() {
		AdMobPlugin.logInfo("info");
		AdMobPlugin.logError("error");
		assertEquals("info\nerror\n", log("AdMobPlugin"));
		// Index 1 is logError's entry; only its level is checked.
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("AdMobPlugin").get(1).type);
	}

	@Test
	public void unknownAdSizeWarnsAndTheBannerFailsToLoad() {
		// With a null size the banner's load fails in the stub request with its invalid-request
		// code 1, which reaches the game as OnFailedToReceiveAd(1).
		assertNull(AdMobPlugin.adSizeFromSize("HUGE"));
		AdMobPlugin.setCallbackHandlerName("Ads");
		AdMobPlugin.createBannerView(activity, "unit", "HUGE", false);
		AdMobPlugin.requestBannerAd(false);
		assertTrue(log("AdMobPlugin").contains("Unexpected ad size string: HUGE"));
		assertEquals("Ads.OnFailedToReceiveAd(1)\n", log("Unity"));
	}

	@Test
	public void adCallsBeforeCreateBannerViewLogErrors() {
		// Without createBannerView the plugin has no activity, so each call logs an error naming
		// itself. Only hideBannerView logs a "called ... in Java code" line first, so the expected
		// transcript depends on this order.
		AdMobPlugin.requestBannerAd(false);
		AdMobPlugin.showBannerView();
		AdMobPlugin.hideBannerView();
		assertEquals("Activity is null. Call createBannerView before requestBannerAd.\n"
				+ "Activity is null. Call createBannerView before showBannerView.\n"
				+ "called hideBannerView in Java code\n"
				+ "Activity is null. Call createBannerView before hideBannerView.\n", log("AdMobPlugin"));
	}

	@Test
	public void testModeRegistersTheEmulatorAndAGivenDevice() {
		// In test mode the emulator id comes first, then the given device, which an empty id
		// leaves out; with test mode off no test device is added even when one is given.
		AdMobPlugin.createBannerView(activity, "unit", "BANNER", false);
		AdMobPlugin.requestBannerAd(true, "device");
		AdMobPlugin.requestBannerAd(true, "");
		AdMobPlugin.requestBannerAd(false, "device");
		assertEquals("loadAd unit size BANNER test devices [emulator, device]\n"
				+ "loadAd unit size BANNER test devices [emulator]\n"
				+ "loadAd unit size BANNER test devices []\n", log("Ads"));
	}

	@Test
	public void interstitialTakesPrecedenceOverABanner() {
		AdMobPlugin.setCallbackHandlerName("Ads");
		// After both creates the interstitial wins: only the "inter" unit loads, with the stub's
		// INTERSTITIAL size, and showBannerView shows it, so the banner's unit never appears in
		// the Ads log.
		AdMobPlugin.createBannerView(activity, "banner", "BANNER", false);
		AdMobPlugin.createBannerView(activity, "inter", "INTER", false);
		AdMobPlugin.requestBannerAd(false);
		AdMobPlugin.showBannerView();
		assertEquals("loadAd inter size INTERSTITIAL test devices []\nshow interstitial inter\n", log("Ads"));
		assertEquals("Ads.OnReceiveAd()\nAds.OnPresentScreen()\n", log("Unity"));
	}
}
