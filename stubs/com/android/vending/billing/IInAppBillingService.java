/* Stand-in for the app store's older billing service: it lists the purchases owned here and consumes them by token. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Owned purchases sit in a static map: own adds, getPurchases lists, consumePurchase removes.
 */
public interface IInAppBillingService {
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);
	int consumePurchase(int apiVersion, String packageName, String purchaseToken);

	class Stub extends Binder implements IInAppBillingService {
		private static final Map<String, String> OWNED = new LinkedHashMap<>();

		public static IInAppBillingService asInterface(IBinder binder) {
			return (IInAppBillingService) binder;
		}
		public static void own(String purchaseToken, String purchaseJson) {
			OWNED.put(purchaseToken, purchaseJson);
		}
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle owned = new Bundle();
			owned.putInt("RESPONSE_CODE", 0);
			owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(OWNED.values()));
			return owned;
		}
		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return OWNED.remove(purchaseToken) != null ? 0 : 8;
		}
	}
}
