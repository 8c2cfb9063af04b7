/*
 * Stand-in for the Amazon Appstore SDK's FulfillmentResult, with the value that
 * FacebookActivityKindle reports.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	/**
	 * Only FULFILLED here; the SDK's enum also has UNAVAILABLE.
	 */
	FULFILLED
}
