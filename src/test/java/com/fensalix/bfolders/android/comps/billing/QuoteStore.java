package com.fensalix.bfolders.android.comps.billing;

import androidx.fragment.app.FragmentActivity;

/**
 * Test code only: a store that owns nothing and holds each product-details request until the test
 * answers it, put in place of the Google Play provider of the app's BillingManager.
 */
public final class QuoteStore implements BillingProvider {
	public PurchaseCallback pending;
	public String bought;

	public static QuoteStore install() throws Exception {
		QuoteStore store = new QuoteStore();
		PaidStore.install(store);
		return store;
	}

	@Override
	public void checkPurchased(String productId, Runnable onPurchased, Runnable onNotPurchased) {
		if (onNotPurchased != null) {
			onNotPurchased.run();
		}
	}

	@Override
	public void purchase(String productId, FragmentActivity activity) {
		bought = productId;
	}

	@Override
	public void requestProductInfo(PurchaseCallback callback, String productId) {
		pending = callback;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
