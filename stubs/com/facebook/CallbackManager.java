/* Stand-in for Facebook's callback manager: it hands the sign-in screen's result to the registered callback. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * A class here, where the SDK declares an interface; this stub itself builds the token and calls
 * the callback.
 */
public class CallbackManager {
	public static final int LOGIN_REQUEST_CODE = 0xFB;
	public static final String EXTRA_TOKEN = "access_token";
	private FacebookCallback<LoginResult> loginCallback;

	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		loginCallback = callback;
	}
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
		String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			AccessToken accessToken = new AccessToken(token);
			AccessToken.setCurrentAccessToken(accessToken);
			loginCallback.onSuccess(new LoginResult(accessToken));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			loginCallback.onCancel();
		} else {
			loginCallback.onError(new FacebookException("sign-in failed"));
		}
		return true;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
