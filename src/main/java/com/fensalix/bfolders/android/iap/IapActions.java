package com.fensalix.bfolders.android.iap;

import androidx.fragment.app.k_2;

import com.fensalix.bfolders.android.comps.billing.BillingStore;

/**
 * Purchase actions used by the UI. getBillingClient tells which store the product ids are chosen
 * for.
 */
public interface IapActions {

    boolean isPurchased();
    BillingStore getBillingClient();
    void purchaseUtilityPack(k_2 fragment);
    void showFingerprintPrompt(k_2 fragment);
    void purchaseFingerprintUnlock(Runnable runnable, k_2 fragment);
    void restoreUtilityPack(Runnable runnable, k_2 fragment);
}
