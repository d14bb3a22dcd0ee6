/* Stand-in for the app store's billing client (billing services are not rebuilt): it is ready at once, answers
   product details for the ids asked and every purchase unpaid; only a test may set it to paid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BillingClient {
	private static boolean paid;
	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}
	public static Builder newBuilder(Context context) {
		return new Builder();
	}
	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		// Setup is reported here before returning, whereas the library reports it later, once the
		// store service is bound.
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}
	public boolean isReady() {
		return ready;
	}
	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus) details.add(new SkuDetails(sku));
		responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!paid || params.skuDetails == null) {
			BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
			listener.onPurchasesUpdated(canceled, null);
			return canceled;
		}
		String token = "token-" + params.skuDetails.getSku() + "-" + System.nanoTime();
		String json = "{\"productId\":" + JSONObject.quote(params.skuDetails.getSku())
				+ ",\"purchaseToken\":" + JSONObject.quote(token) + "}";
		IInAppBillingService.Stub.own(token, json);
		BillingResult ok = new BillingResult(BillingResponseCode.OK);
		listener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, token)));
		return ok;
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}
		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}
		/**
		 * Nothing checks that a listener was set, whereas the library's build throws without one.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}
	public interface SkuType {
		String INAPP = "inapp";
	}
}
