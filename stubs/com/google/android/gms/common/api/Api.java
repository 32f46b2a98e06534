package com.google.android.gms.common.api;

/**
 * Stand-in for a game-service API that a client is built with.
 */
public class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
