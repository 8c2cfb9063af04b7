/*
 * Stand-in for the Amazon Appstore's in-app purchasing service, with only the calls that
 * FacebookActivityKindle makes. Each request returns a new RequestId at once and answers the
 * registered listener later on the main thread, as the store does. It answers unpaid: a purchase
 * fails and nothing is owned, unless a test's own letPurchasesThrough(true) call lets purchases
 * through; their receipts stay open until notifyFulfillment marks them fulfilled.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	// This store is not the live Appstore.
	public static final boolean IS_SANDBOX_MODE = true;

	/**
	 * Every response carries this one fixed user, whereas the Appstore gives the signed-in
	 * customer's ID and marketplace.
	 */
	private static final UserData user = new UserData("stand-in-user", "stand-in");
	private static PurchasingListener listener = null;
	private static boolean purchasesGoThrough = false;
	private static final List<Receipt> openReceipts = new ArrayList<Receipt>();

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void letPurchasesThrough(boolean through) {
		purchasesGoThrough = through;
	}

	public static RequestId getUserData() {
		final RequestId requestId = new RequestId();
		answer(new Runnable() {
			public void run() {
				listener.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, user));
			}
		});
		return requestId;
	}

	public static RequestId getProductData(Set<String> skus) {
		final RequestId requestId = new RequestId();
		final Map<String, Product> products = new HashMap<String, Product>();
		// Every SKU asked for comes back as a consumable with an empty price and none is
		// unavailable; the Appstore returns only SKUs it knows and lists the others as
		// unavailable.
		for (String sku : skus)
			products.put(sku, new Product(sku, sku, "CONSUMABLE", "", ""));
		answer(new Runnable() {
			public void run() {
				listener.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, products, new HashSet<String>()));
			}
		});
		return requestId;
	}

	public static RequestId purchase(String sku) {
		final RequestId requestId = new RequestId();
		Receipt receipt = null;
		// The outcome rests on this flag alone, with no purchase screen, which the Appstore does
		// show.
		if (purchasesGoThrough) {
			receipt = new Receipt(UUID.randomUUID().toString(), sku);
			openReceipts.add(receipt);
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, user, receipt);
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	// Every open receipt is listed, whatever reset asks.
	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId requestId = new RequestId();
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, new ArrayList<Receipt>(openReceipts));
		answer(new Runnable() {
			public void run() {
				listener.onPurchaseUpdatesResponse(response);
			}
		});
		return requestId;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
		for (Iterator<Receipt> receipts = openReceipts.iterator(); receipts.hasNext();) {
			if (receipts.next().getReceiptId().equals(receiptId))
				receipts.remove();
		}
	}

	// A request made before any listener is registered gets no answer.
	private static void answer(Runnable callback) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(callback);
	}
}
