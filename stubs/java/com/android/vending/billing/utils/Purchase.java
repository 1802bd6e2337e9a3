/*
 * Stand-in for the in-app billing helper's purchase (see IabHelper): the product id, the purchase
 * data as the store would send it, and its signature.
 */
package com.android.vending.billing.utils;

public class Purchase {
	private final String mSku;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String sku, String originalJson, String signature) {
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
