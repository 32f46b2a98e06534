/*
 * Runs the plugin's calls in stages: ads, game-service sign-in, system helpers, a social post,
 * then logging. Work the plugin hands to the main looper or to AsyncTask's serial executor runs
 * only when play() idles the looper or waits on that executor. report() between stages keeps each
 * stage's intents and toast together.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.unity.AdMobPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.FutureTask;

/**
 * Plays the game's part, as Unity would: calls the plugin's static methods in a game script's
 * order and prints what comes back (log lines, toasts and started activities).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private Activity activity;
	private int toasts;

	@Test
	public void play() throws Exception {
		// Robolectric then prints each log line as it is written, so plugin and stub logs
		// interleave with the println output in call order.
		ShadowLog.stream = System.out;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One text/plain ACTION_SEND handler whose package starts with "com.example", so that
		// checkAvailability and share below find a match.
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);

		AdMobPlugin.createBannerView(activity, "banner-unit", "SMART_BANNER", false);
		// Named before the first request, since ad events sent while no handler is named are
		// dropped rather than kept.
		AdMobPlugin.setCallbackHandlerName("AdMobHandler");
		AdMobPlugin.requestBannerAd(true, "my-device");
		AdMobPlugin.hideBannerView();
		AdMobPlugin.showBannerView();
		AdMobPlugin.createBannerView(activity, "interstitial-unit", "INTER", false);
		AdMobPlugin.requestBannerAd(false);
		AdMobPlugin.showBannerView();

		AdMobPlugin.signIn(null);
		// signIn only queues the connection on the main looper; without this idle, isSignedIn
		// prints false and the score and leaderboard calls below do nothing.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("isSignedIn: " + AdMobPlugin.isSignedIn(null));
		AdMobPlugin.saveScore("high-scores", 4200);
		AdMobPlugin.openLeaderboard("high-scores");
		report();

		AdMobPlugin.openURL("https://example.com/game");
		AdMobPlugin.notify("Level complete!");
		System.out.println("checkAvailability(\"com.example\"): " + AdMobPlugin.checkAvailability("com.example"));
		AdMobPlugin.rate("com.example.game");
		AdMobPlugin.prepareSMS("Play this game with me");
		AdMobPlugin.share("My score", "I scored 4200", "com.example", "Share with");
		report();

		AdMobPlugin.shareWithFacebook("I scored 4200");
		// A no-op queued behind the post's background work on the serial executor finishes only
		// after that work; idling then shows the result toast posted back to the main thread.
		FutureTask<Void> afterPost = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(afterPost);
		afterPost.get();
		shadowOf(Looper.getMainLooper()).idle();
		report();

		AdMobPlugin.logInfo("game over");
		AdMobPlugin.logError("no more lives");
	}

	/** Prints the latest toast and the activities that the plugin has shown since the last report. */
	private void report() {
		// Robolectric hands back the newest first: push each to the front to print them in order.
		Deque<Intent> started = new ArrayDeque<Intent>();
		for( Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			started.push(intent);
		}
		for( Intent intent : started ) {
			System.out.println("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getExtras());
		}
		// The toast count only grows, so a stage with no new toast prints none, and two toasts in
		// one stage print only the latest.
		if( ShadowToast.shownToastCount() > toasts ) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
