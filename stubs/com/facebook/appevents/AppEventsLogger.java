/* Stand-in for Facebook's event logger: no events are sent anywhere. */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
	public static void activateApp(Application application) {
	}
}
