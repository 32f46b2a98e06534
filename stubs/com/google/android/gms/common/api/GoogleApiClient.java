package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game service's sign-in client: connect() succeeds asynchronously, on the main
 * looper's next turn.
 */
public class GoogleApiClient {
	private static final String TAG = "GoogleApiClient";

	private final List<Object> apisAndScopes;
	private boolean connected;

	GoogleApiClient(List<Object> apisAndScopes) {
		this.apisAndScopes = apisAndScopes;
	}

	public void connect() {
		Log.i(TAG, "connecting with " + apisAndScopes);
		// Always succeeds and calls no listener; the real client reports the outcome through
		// connection callbacks registered on its builder.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				Log.i(TAG, "connected");
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final List<Object> apisAndScopes = new ArrayList<Object>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apisAndScopes.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			apisAndScopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apisAndScopes);
		}
	}
}
