/*
 * Stand-in for the in-app billing helper (com.android.vending.billing.utils), which is no published
 * package and talks to a store app that is not here. Setup succeeds; the store holds no purchase and
 * no product details, so a purchase flow ends unpaid. Only a test's own call (addPurchase,
 * addSkuDetails) puts a purchase or product details into the store.
 */
package com.android.vending.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/** What the store holds: nothing unless a test puts it there. */
	private static final Inventory STORE = new Inventory();

	private boolean mSetupDone = false;
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** The result of a synchronous inventory query. */
	public static class InventoryTuple {
		public final IabResult result;
		public final Inventory inventory;

		InventoryTuple(IabResult result, Inventory inventory) {
			this.result = result;
			this.inventory = inventory;
		}
	}

	/**
	 * Both arguments are ignored, so no purchase signature is ever checked. The billing helper
	 * keeps the public key for that check.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store now holds this purchase. */
	public static void addPurchase(Purchase purchase) {
		STORE.addPurchase(purchase);
	}

	/** For tests only: the store now has these product details. */
	public static void addSkuDetails(SkuDetails skuDetails) {
		STORE.addSkuDetails(skuDetails);
	}

	/** For tests only: empties the store. */
	public static void clearStore() {
		STORE.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
	}

	public boolean isDisposed() {
		return mDisposed;
	}

	public InventoryTuple queryInventorySync(Inventory cache, boolean querySkuDetails, List<String> skus) {
		Inventory inventory = new Inventory();
		for (String sku : skus) {
			if (STORE.getPurchase(sku) != null) {
				inventory.addPurchase(STORE.getPurchase(sku));
			}
			if (querySkuDetails && STORE.getSkuDetails(sku) != null) {
				inventory.addSkuDetails(STORE.getSkuDetails(sku));
			}
		}
		return new InventoryTuple(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	/**
	 * The listener runs on the caller's thread before this returns. The billing helper runs the
	 * query on a background thread instead.
	 */
	public void queryInventoryAsync(Inventory cache, boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
		InventoryTuple tuple = queryInventorySync(cache, querySkuDetails, skus);
		listener.onQueryInventoryFinished(tuple.result, tuple.inventory);
	}

	/** Ends at once: paid only when the store holds a purchase of the product. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		Purchase purchase = STORE.getPurchase(sku);
		if (purchase != null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed"), null);
		}
	}

	/** No purchase flow is ever left waiting for an activity result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
