/*
 * Checks FacebookActivityKindle's Amazon in-app purchasing against PurchasingService, which
 * answers the registered listener later on the main looper, so every test idles before reading
 * results. Starting the activity in setup registers its listener. The tests read either the
 * activity's "Unity" log lines or the messages the game got through UnitySendMessage.
 */
package com.evviza.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KindleIapTest {

	@Before
	public void startKindleActivity() {
		UnityHost.resetStatics();
		Robolectric.setupActivity(FacebookActivityKindle.class);
	}

	@Test
	public void onStartRegistersTheListenerThatGetsUserAndProductData() {
		assertNotNull(FacebookActivityKindle.registeredListener);
		// Both requests return at once, but their answers reach the listener only when the main
		// looper is idled.
		FacebookActivityKindle.initiateUserDataRequest();
		FacebookActivityKindle.initiateKindleIAP(new String[] { "gold_100", "gold_500" });
		UnityHost.idle();
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			log.add(item.msg);
		assertTrue(log.contains("<-FacebookActivityKindle.onUserDataResponse SUCCESSFUL stand-in-user, stand-in"));
		// There is one "Product: " line per SKU asked for, and each line includes that product's
		// SKU.
		assertEquals(2, log.stream().filter(line -> line.startsWith("Product: ")).count());
		assertTrue(log.stream().anyMatch(line -> line.contains(" SKU: gold_500\n")));
	}

	@Test
	public void unpaidPurchaseSendsNothing() {
		// Without letPurchasesThrough(true) the purchase fails, and a failed purchase sends
		// nothing to the game.
		FacebookActivityKindle.purchaseKindleIAP("gold_100");
		UnityHost.idle();
		assertTrue(UnityHost.messages().isEmpty());
	}

	@Test
	public void purchaseLetThroughSendsItsReceiptAndIsFulfilled() throws Exception {
		PurchasingService.letPurchasesThrough(true);
		String requestId = FacebookActivityKindle.purchaseKindleIAP("gold_100");
		UnityHost.idle();
		JSONObject receipt = new JSONObject(UnityHost.lastMessage());
		assertEquals("receipt", receipt.getString("type"));
		// The receipt message carries, as a string, the RequestId that purchaseKindleIAP returned,
		// along with the user from the response.
		assertEquals(requestId, receipt.getString("requestID"));
		assertEquals("stand-in-user", receipt.getString("userID"));
		assertEquals("gold_100", receipt.getString("sku"));

		FacebookActivityKindle.initiatePurchaseUpdatesRequest();
		UnityHost.idle();
		// The update request adds nothing, which shows the receipt was fulfilled when the purchase
		// was handled.
		assertEquals(1, UnityHost.messages().size());
	}

	@Test
	public void purchaseUpdatesSendEachOpenReceiptAndFulfilIt() throws Exception {
		// Bought while no listener heard the answers.
		PurchasingService.registerListener(RuntimeEnvironment.getApplication(), null);
		PurchasingService.letPurchasesThrough(true);
		PurchasingService.purchase("gold_100");
		PurchasingService.purchase("gold_500");
		// A new activity registers its listener again, so the update request is heard.
		Robolectric.setupActivity(FacebookActivityKindle.class);

		FacebookActivityKindle.initiatePurchaseUpdatesRequest();
		UnityHost.idle();
		List<String> messages = UnityHost.messages();
		// Each open receipt is sent once, in purchase order, and then fulfilled, so a second
		// request adds nothing.
		assertEquals(2, messages.size());
		assertEquals("gold_100", new JSONObject(messages.get(0)).getString("sku"));
		assertEquals("gold_500", new JSONObject(messages.get(1)).getString("sku"));
		FacebookActivityKindle.initiatePurchaseUpdatesRequest();
		UnityHost.idle();
		assertEquals(2, UnityHost.messages().size());
	}
}
