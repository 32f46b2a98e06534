package com.google.unity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * Posts the message to the user's feed in the background once the dialog completes, as the request
 * does network I/O. The response is only printed and an IOException only logged, so the caller gets
 * no result. Error and cancel post nothing.
 */
class PostDialogListener implements DialogListener {
	

    private final String message;
	private final Facebook facebook;

	PostDialogListener(String message, Facebook facebook) {
    	this.message = message;
    	this.facebook = facebook;
    }

    @Override
    public void onComplete(Bundle values) {
        final Bundle params = new Bundle();

        params.putString("message", message);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = facebook.request("me/feed", params, "POST");

                    System.out.println(response);

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    @Override
    public void onFacebookError(FacebookError e) {
    }

    @Override
    public void onError(DialogError e) {
    }

    @Override
    public void onCancel() {
    }
}
