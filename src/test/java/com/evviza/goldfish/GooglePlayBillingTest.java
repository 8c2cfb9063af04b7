/*
 * Checks FacebookActivity's Google Play billing calls against a StandInBillingService that
 * UnityHost.launch hands to the billing bind. Each call answers the game through UnitySendMessage.
 * The tests read that answer back with UnityHost.lastMessage as a JSON string and either parse it
 * or compare it whole. A fresh store for each test keeps one test's purchases out of the next.
 */
package com.evviza.goldfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
	/**
	 * When nothing is owned, the inventory answer carries only the type and a zero code, with no
	 * item list.
	 */
	private static final String NOTHING_OWNED = "{\"type\":\"inventoryGoogleIAP\",\"RESPONSE_CODE\":0}";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInBillingService store;

	@Before
	public void resetStatics() {
		UnityHost.resetStatics();
		store = new StandInBillingService(app);
	}

	@Test
	public void billingIsAvailableOnceTheServiceConnects() {
		FacebookActivity act = UnityHost.launch(null).get();
		// Without a bound service the result is 3, the billing-unavailable code; once the store is
		// bound it is 0, the OK code.
		assertEquals(3, FacebookActivity.isBillingAvailable(act));
		act = UnityHost.launch(store).get();
		assertEquals(0, FacebookActivity.isBillingAvailable(act));
	}

	@Test
	public void productDetailsReachUnityAsValidJson() throws Exception {
		FacebookActivity.initiateGoogleIAP(UnityHost.launch(store).get(), new String[] { "gold_100", "gold_500" });
		JSONObject answer = new JSONObject(UnityHost.lastMessage());
		assertEquals("initiateGoogleIAP", answer.getString("type"));
		assertEquals(0, answer.getInt("RESPONSE_CODE"));
		JSONArray details = answer.getJSONArray("DETAILS_LIST");
		// One detail entry comes back per SKU, in the order asked.
		assertEquals(2, details.length());
		assertEquals("gold_100", details.getJSONObject(0).getString("productId"));
		assertEquals("gold_500", details.getJSONObject(1).getString("productId"));
	}

	@Test
	public void purchaseScreenResultReachesUnityOnlyWhenBought() {
		FacebookActivity act = UnityHost.launch(store).get();
		FacebookActivity.purchaseGoogleIAP(act, "gold_100");
		// Purchasing first reports the buy intent to the game, with BUY_INTENT as an empty object,
		// and only then opens the purchase screen.
		assertEquals("{\"type\":\"initiateGoogleIAP\",\"RESPONSE_CODE\":0,\"BUY_INTENT\":{}}", UnityHost.lastMessage());
		ShadowActivity.IntentForResult screen = shadowOf(act).getNextStartedActivityForResult();
		// The purchase screen is started for a result under request code 1001, with the SKU as an
		// extra.
		assertEquals(1001, screen.requestCode);
		assertEquals(StandInBillingService.ACTION_PURCHASE, screen.intent.getAction());
		assertEquals("gold_100", screen.intent.getStringExtra("sku"));

		shadowOf(act).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result sends nothing, so the count stays at the single buy-intent message.
		assertEquals(1, UnityHost.messages().size());
		Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "order-1").putExtra("INAPP_DATA_SIGNATURE", "sig-1");
		shadowOf(act).receiveResult(screen.intent, Activity.RESULT_OK, bought);
		// An OK result forwards INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE as data and
		// signature.
		assertEquals("{\"type\":\"googleIAP\",\"data\":\"order-1\",\"signature\":\"sig-1\"}", UnityHost.lastMessage());
	}

	@Test
	public void inventoryListsWhatIsOwned() {
		FacebookActivity act = UnityHost.launch(store).get();
		FacebookActivity.inventoryGoogleIAP(act);
		assertEquals(NOTHING_OWNED, UnityHost.lastMessage());
		store.recordPurchase("gold_100", "token-1");
		FacebookActivity.inventoryGoogleIAP(act);
		// Each owned item lists its SKU, its purchase data inserted into the string as is, and a
		// sig that is empty for this purchase.
		assertEquals("{\"type\":\"inventoryGoogleIAP\",\"RESPONSE_CODE\":0,\"INAPP_PURCHASE_ITEM_LIST\":[{\"sku\":\"gold_100\","
				+ "\"data\":\"{\"productId\":\"gold_100\",\"purchaseToken\":\"token-1\"}\",\"sig\":\"\"}]}", UnityHost.lastMessage());
	}

	@Test
	public void inventoryFollowsTheContinuationToken() {
		// Two pages of one item each, with no data or signature lists.
		StandInBillingService pagedStore = new StandInBillingService(app) {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle page = new Bundle();
				// The first call, with a null token, returns gold_100 and the token page-2; the
				// next call, given page-2, returns gold_500 and a null token, which ends the
				// paging.
				page.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(continuationToken == null ? "gold_100" : "gold_500")));
				page.putString("INAPP_CONTINUATION_TOKEN", continuationToken == null ? "page-2" : null);
				return page;
			}
		};
		FacebookActivity.inventoryGoogleIAP(UnityHost.launch(pagedStore).get());
		// Both pages are merged in order, and the absent data and signature lists give empty
		// strings.
		assertEquals("{\"type\":\"inventoryGoogleIAP\",\"RESPONSE_CODE\":0,\"INAPP_PURCHASE_ITEM_LIST\":["
				+ "{\"sku\":\"gold_100\",\"data\":\"\",\"sig\":\"\"},{\"sku\":\"gold_500\",\"data\":\"\",\"sig\":\"\"}]}", UnityHost.lastMessage());
	}

	@Test
	public void consumeReportsTheCodeAndDropsTheItem() {
		FacebookActivity act = UnityHost.launch(store).get();
		store.recordPurchase("gold_100", "token-1");
		FacebookActivity.consumeGoogleIAP(act, "gold_100", "token-1");
		// Consuming reports the SKU, the response code and the token, and afterwards the item no
		// longer shows in the inventory.
		assertEquals("{\"type\":\"consumeGoogleIAP\",\"sku\":\"gold_100\",\"code\":0,\"token\":\"token-1\"}", UnityHost.lastMessage());
		FacebookActivity.inventoryGoogleIAP(act);
		assertEquals(NOTHING_OWNED, UnityHost.lastMessage());
	}
}
