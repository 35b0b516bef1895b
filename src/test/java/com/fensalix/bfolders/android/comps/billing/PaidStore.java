package com.fensalix.bfolders.android.comps.billing;

import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.AppController;

import java.lang.reflect.Field;

/**
 * Test code only: a store that answers that every product is owned, put in place of the Google
 * Play provider of the app's BillingManager, so a test can pass the purchase gates.
 */
public final class PaidStore implements BillingProvider {
	public static void install() throws Exception {
		install(new PaidStore());
	}

	/** Puts provider in place of the Google Play provider of the app's BillingManager. */
	static void install(BillingProvider provider) throws Exception {
		Field field = BillingManager.class.getDeclaredField("googleProvider");
		field.setAccessible(true);
		field.set(AppController.getInstance().get2(BillingManager.class), provider);
	}

	@Override
	public void checkPurchased(String productId, Runnable onPurchased, Runnable onNotPurchased) {
		if (onPurchased != null) {
			onPurchased.run();
		}
	}

	@Override
	public void purchase(String productId, FragmentActivity activity) {
	}

	@Override
	public void requestProductInfo(PurchaseCallback callback, String productId) {
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
}
