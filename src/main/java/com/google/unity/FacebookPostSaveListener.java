/*
 * Once Facebook authorization completes, saves the given FacebookPost's token and expiry to
 * preferences and then starts that post's background task; the error and cancel callbacks do
 * nothing.
 */
package com.google.unity;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.google.unity.AdMobPlugin.FacebookPost;

class FacebookPostSaveListener implements DialogListener {

	final FacebookPost post;
	
	FacebookPostSaveListener(FacebookPost post) {
		this.post = post;
	}

	@Override
    public void onComplete(Bundle values)
    {
    	post.saveCredentials(post.facebook);
    	post.execute();			        					        	
    }

    public void onFacebookError(FacebookError error) {
    }
    
    public void onError(DialogError error) {
    }
    
    @Override
	public void onCancel(){
    }	        
}
