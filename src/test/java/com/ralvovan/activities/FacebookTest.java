/*
 * Checks the Facebook sign-in bridge. With a current token, login answers the page at once.
 * Without one it opens the login screen, and that screen's cancel, error and OK results each reach
 * the page. Logout and the last-token query follow the current AccessToken.
 */
package com.ralvovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private final Host host = new Host();

	/**
	 * Starts login, then answers the activity it launched with the given result code and Intent,
	 * as the login screen would.
	 */
	private void signIn(int resultCode, Intent answer) {
		host.android.loginWithFacebook();
		shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivity(), resultCode, answer);
	}

	@Test
	public void loginWithACurrentTokenAnswersAtOnceOnTheMainThread() throws InterruptedException {
		AccessToken.setCurrentAccessToken(new AccessToken("token-1"));
		// Calls login from another thread, as page JavaScript does, and joins it. The answer must
		// still appear once the main looper runs in page().
		Thread bridge = new Thread(host.android::loginWithFacebook);
		bridge.start();
		bridge.join();
		assertEquals("MessageFromPhone(\"SERVICE_CONNECTED\")", shadowOf(host.webView).getLastEvaluatedJavascript());
		assertEquals("AndroidHybrid.facebookLoginResult('success',\"token-1\")", host.page());
		// With a token already present, no login screen may be started.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void loginScreenAnswersReachThePage() {
		signIn(Activity.RESULT_CANCELED, null);
		// Cancel is delivered as a javascript: URL load, so it appears in getLastLoadedUrl and not
		// in the evaluated script.
		assertEquals("javascript:AndroidHybrid.facebookLoginResult('canceled')", shadowOf(host.webView).getLastLoadedUrl());
		// A result code other than OK or CANCELED must count as an error.
		signIn(Activity.RESULT_FIRST_USER, null);
		assertTrue(host.page().startsWith("AndroidHybrid.facebookLoginResult('error',"));
		signIn(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "token-2"));
		assertEquals("AndroidHybrid.facebookLoginResult('success',\"token-2\")", host.page());
		assertEquals("token-2", host.android.getLastFacebookAccessToken());
	}

	@Test
	public void logoutIsTrueOnlyWhenSignedIn() {
		assertNull(host.android.getLastFacebookAccessToken());
		assertFalse(host.android.facebookLogout());
		AccessToken.setCurrentAccessToken(new AccessToken("token-3"));
		assertEquals("token-3", host.android.getLastFacebookAccessToken());
		assertTrue(host.android.facebookLogout());
		assertNull(host.android.getLastFacebookAccessToken());
	}
}
