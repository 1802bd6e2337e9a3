/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): purchases and product
 * details by product id.
 */
package com.android.vending.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<>();
	private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

	public Inventory() {
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails skuDetails) {
		mSkuDetails.put(skuDetails.getSku(), skuDetails);
	}

	void clear() {
		mPurchases.clear();
		mSkuDetails.clear();
	}
}
