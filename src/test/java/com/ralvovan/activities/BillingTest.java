/*
 * Checks the purchase bridge against the shown BillingClient and the store service that Host
 * binds. Loading product ids fills skuDetailsList and consumes purchases already owned. An unpaid
 * purchase leaves the page unchanged. A paid one sends a BILLING_SUCCESS message carrying the
 * product and is consumed.
 */
package com.ralvovan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.ralvovan.ultilities.MessageSpace;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final Host host = new Host();

	private List<String> owned() {
		// Asks the bound store service for owned in-app items with API version 3. An empty list
		// means every purchase was consumed.
		return host.activity.mService.getPurchases(3, host.activity.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void productsAreLoadedAndOwnedItemsConsumed() {
		// Records a purchase as owned before loading, so the load must consume it.
		IInAppBillingService.Stub.own("old-token", "{\"purchaseToken\":\"old-token\"}");
		host.android.loadBilling(new String[] {"face.gold", "face.silver"});
		assertEquals(List.of("face.gold", "face.silver"),
				host.activity.skuDetailsList.stream().map(SkuDetails::getSku).collect(Collectors.toList()));
		assertTrue(owned().isEmpty());
	}

	@Test
	public void anUnpaidPurchaseSendsNothing() {
		host.android.loadBilling(new String[] {"face.gold"});
		String before = host.page();
		host.android.purchasingItem("face.gold");
		assertEquals(before, host.page());
	}

	@Test
	public void aPaidPurchaseReachesThePageAndIsConsumed() throws Exception {
		// paid is a private static field, so it is set by reflection. It is reset in finally so
		// later tests get unpaid purchases again, even if the purchase throws.
		ReflectionHelpers.setStaticField(BillingClient.class, "paid", true);
		try {
			host.android.loadBilling(new String[] {"face.gold"});
			host.android.purchasingItem("face.gold");
		} finally {
			ReflectionHelpers.setStaticField(BillingClient.class, "paid", false);
		}
		JSONObject message = new JSONObject(Host.argument(host.page()));
		assertEquals(MessageSpace.BILLING_SUCCESS, message.getString("type"));
		assertEquals("face.gold", message.getJSONObject("data").getString("productId"));
		assertTrue(owned().isEmpty());
	}
}
