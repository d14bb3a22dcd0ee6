/*
 * Gives each test a freshly started PhotoWatch, the WebView it shows and the JavaScript interface
 * the page calls. It also offers helpers that run queued main-thread work before reading what the
 * page was last told.
 */
package com.ralvovan.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.ralvovan.mythemesservice.ConsumerService;
import com.samsung.android.sdk.accessory.StandInWatch;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts PhotoWatch as its host does: external storage mounted, then ConsumerService's binder and the store's billing service handed to bindService. */
class Host {
	static final String STORE_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	final ActivityController<PhotoWatch> controller;
	final PhotoWatch activity;
	final WebView webView;
	final PhotoWatch.WebViewJavaScriptInterface android;

	Host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These values are static and outlive a test in the same JVM, so the watch's received list
		// and the current Facebook token are reset first.
		StandInWatch.received.clear();
		AccessToken.setCurrentAccessToken(null);
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, ConsumerService.class);
		ConsumerService service = Robolectric.setupService(ConsumerService.class);
		// A bindService call with a matching Intent gets the service's own LocalBinder, so the
		// activity talks to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(STORE_BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), new IInAppBillingService.Stub());
		controller = Robolectric.buildActivity(PhotoWatch.class).setup();
		activity = controller.get();
		// Drops activities started during setup, so tests see only the ones they cause.
		shadowOf(activity).clearNextStartedActivities();
		webView = PhotoWatch.myWebView;
		// This is the object the page reaches as "Android". Tests call its methods directly in
		// place of page JavaScript.
		android = (PhotoWatch.WebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
		idle();
	}
	static void idle() {
		// Runs every message posted to the main looper. Robolectric's paused looper otherwise
		// leaves them queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
	String page() {
		idle();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}
	String awaitPage(String text) throws InterruptedException {
		// Polls for up to about 5 seconds (500 × 10 ms), idling the looper each time. It then
		// returns the last script whether or not it matched.
		for (int i = 0; i < 500 && !page().contains(text); i++) Thread.sleep(10);
		return page();
	}
	/** The one string argument of the page call js. */
	static String argument(String js) throws Exception {
		// Wraps the argument text in brackets and parses it as a JSON array, so
		// MessageFromPhone("a") becomes ["a"] and gives a.
		return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0);
	}
}
