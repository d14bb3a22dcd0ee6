/* Stand-in for Facebook's login button: a click opens the sign-in screen for a result. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
	public static final String ACTION_SIGN_IN = "com.facebook.SIGN_IN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	private String[] permissions = {};

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A click starts the sign-in screen itself, where the SDK button calls on its login
		// manager.
		setOnClickListener(view -> ((Activity) getContext()).startActivityForResult(
				new Intent(ACTION_SIGN_IN).putExtra(EXTRA_PERMISSIONS, permissions), CallbackManager.LOGIN_REQUEST_CODE));
	}
	public void setPermissions(String... permissions) {
		this.permissions = permissions;
	}
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerLoginCallback(callback);
	}
}
