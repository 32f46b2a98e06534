package com.facebook.android;

/**
 * Stand-in for the social network's login dialog error.
 */
public class DialogError extends Throwable {
}
