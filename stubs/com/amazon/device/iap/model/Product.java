/*
 * Stand-in for the Amazon Appstore SDK's Product: what the store tells of one SKU.
 */
package com.amazon.device.iap.model;

public final class Product {
	private final String sku;
	private final String title;
	/**
	 * A string here; the SDK's getProductType returns a ProductType enum.
	 */
	private final String productType;
	private final String price;
	private final String description;

	public Product(String sku, String title, String productType, String price, String description) {
		this.sku = sku;
		this.title = title;
		this.productType = productType;
		this.price = price;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getProductType() {
		return productType;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
