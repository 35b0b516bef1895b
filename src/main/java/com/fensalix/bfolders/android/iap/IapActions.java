/*
 * Declares the in-app purchase operations: the ownership check, the store lookup, and the
 * purchase, prompt and restore flows for the utility pack and the fingerprint unlock.
 */
package com.fensalix.bfolders.android.iap;

import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.comps.billing.BillingStore;

public interface IapActions {

    boolean isPurchased();
    BillingStore getBillingClient();
    void purchaseUtilityPack(FragmentActivity fragment);
    void showFingerprintPrompt(FragmentActivity fragment);
    void purchaseFingerprintUnlock(Runnable runnable, FragmentActivity fragment);
    void restoreUtilityPack(Runnable runnable, FragmentActivity fragment);
}
