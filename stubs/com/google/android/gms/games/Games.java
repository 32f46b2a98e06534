package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the game service: its API and scope, and leaderboards that log submitted scores.
 */
public class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");

	public static class Leaderboards {
		public static void submitScore(GoogleApiClient client, String leaderboard, long score) {
			// Only logs, connected or not; the real call needs a connected client and sends the
			// score.
			Log.i("Games", "submitScore " + leaderboard + " " + score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboard) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboard);
		}
	}
}
