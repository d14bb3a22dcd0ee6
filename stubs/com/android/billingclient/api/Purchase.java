/* Stand-in for the billing library's purchase. */
package com.android.billingclient.api;

public class Purchase {
	private final String originalJson;
	private final String purchaseToken;

	Purchase(String originalJson, String purchaseToken) {
		this.originalJson = originalJson;
		this.purchaseToken = purchaseToken;
	}
	public String getOriginalJson() {
		return originalJson;
	}
	/**
	 * The token is given apart here, where the library reads it from the purchase JSON.
	 */
	public String getPurchaseToken() {
		return purchaseToken;
	}
}
