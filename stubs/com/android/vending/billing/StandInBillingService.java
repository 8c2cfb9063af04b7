/*
 * Stand-in for the Google Play store's billing service, which a device's store app binds for
 * com.android.vending.billing.InAppBillingService.BIND. It answers unpaid: nothing is owned, and
 * the purchase screen (ACTION_PURCHASE) buys nothing; the host hands its result back to the
 * activity. Only a test's own recordPurchase call makes a purchase owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	// Owned purchases, SKU by purchase token.
	private final Map<String, String> owned = new LinkedHashMap<String, String>();

	public StandInBillingService(Context context) {
		this.context = context;
	}

	public void recordPurchase(String sku, String purchaseToken) {
		owned.put(purchaseToken, sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Any type but "inapp", subscriptions included, gets BILLING_UNAVAILABLE here, whereas
		// Google Play can report subscriptions as supported.
		return "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + "}");
		Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("type", type);
		Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	// Everything owned fits on one page, so no continuation token is given.
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> purchaseData = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			skus.add(purchase.getValue());
			purchaseData.add("{\"productId\":" + JSONObject.quote(purchase.getValue()) + ",\"purchaseToken\":" + JSONObject.quote(purchase.getKey()) + "}");
			// Signatures are empty and purchase data holds only productId and purchaseToken,
			// whereas Google Play signs fuller data.
			signatures.add("");
		}
		Bundle answer = answer(BILLING_RESPONSE_RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}
}
