package com.facebook.android;

/**
 * Stand-in for an error that the social network's server answers with.
 */
public class FacebookError extends RuntimeException {
}
