/*
 * Implements the purchase actions on top of a BillingManager that the constructor creates and
 * registers with the controller. Each action takes the product id for the current store, plus a
 * title and description from string resources, and passes them to either showPurchaseDialog or
 * runPurchaseFlow. The store is asked of the billing manager on every call, and with no store the
 * product id passed on is null. Only restoreUtilityPack records ownership, in a volatile flag that
 * isPurchased reads.
 */
package com.fensalix.bfolders.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.android.comps.billing.BillingManager;
import com.fensalix.bfolders.android.comps.billing.BillingStore;

public class StoreIapActions implements IapActions {

    /**
     * Both store cases use the same id for each product.
     */
    private static String amazonUtilityPackId = "utility_pack";
    private static String googleUtilityPackId = "utility_pack";
    private static String googleFingerprintId = "fingerprint_unlock";
    private static String amazonFingerprintId = "fingerprint_unlock";
    private final Context context;

    private final BillingManager billing;

    /**
     * volatile, so a write from the purchase callback is seen by any thread that calls
     * isPurchased.
     */
    private volatile boolean utilityPackPurchased;

    private String getUtilityPackTitle() {
        return context.getResources().getString(ResourceIds.RawIds.utilityPackTitle);
    }

    private String getFingerprintTitle() {
        return context.getResources().getString(ResourceIds.RawIds.fingerprintTitle);
    }

    /**
     * With no store the id is null; an enum value not listed here throws AssertionError.
     */
    private String getFingerprintSku() {
        switch (getBillingClient()) {
            case NONE:
                return null;
            case GOOGLE_PLAY:
                return googleFingerprintId;
            case AMAZON_APPSTORE:
                return amazonFingerprintId;
            default:
                throw new AssertionError();
        }
    }

    @Nullable
    private String getUtilityPackSku() {
        switch (getBillingClient()) {
            case NONE:
                return null;
            case GOOGLE_PLAY:
                return googleUtilityPackId;
            case AMAZON_APPSTORE:
                return amazonUtilityPackId;
            default:
                throw new AssertionError();
        }
    }

    @NonNull
    private String getFingerprintDescription() {
        return context.getResources().getString(ResourceIds.RawIds.fingerprintDescription);
    }

    @NonNull
    private String getUtilityPackDescription() {
        return context.getResources().getString(ResourceIds.RawIds.utilityPackDescription);
    }

    /**
     * The new manager is registered with the controller under BillingManager.class.
     */
    public StoreIapActions(Context context, AppController appController) {
        this.context = context;
        this.billing = new BillingManager(context, appController);
        appController.registerService(BillingManager.class, billing);
    }

    @Override
    public void restoreUtilityPack(final Runnable runnable, final FragmentActivity fragment) {
        String title = getUtilityPackTitle();
        String utilityPackDescription = getUtilityPackDescription();
        String utilityPackSku = getUtilityPackSku();
        // The store's answer that the pack is owned is remembered for isPurchased.
        Runnable onPurchased = new Runnable() {
            @Override
            public void run() {
                utilityPackPurchased = true;
                // The caller's callback is optional and runs after the flag is set.
                if (runnable != null)
                    runnable.run();
            }
        };
        billing.runPurchaseFlow(onPurchased, utilityPackSku, title, utilityPackDescription, fragment);
    }

    /**
     * True once the store has reported the utility pack as owned in this run.
     */
    @Override
    public boolean isPurchased() {
        return utilityPackPurchased;
    }

    @Override
    public BillingStore getBillingClient() {
        return billing.getStore();
    }

    @Override
    public void purchaseUtilityPack(final FragmentActivity fragment) {
        String utilityPackSku = getUtilityPackSku();
        String title = getUtilityPackTitle();
        String utilityPackDescription = getUtilityPackDescription();
        // Only opens the dialog; ownership is not recorded here, so isPurchased stays false until
        // the restore flow calls back.
        billing.showPurchaseDialog(utilityPackSku, title, utilityPackDescription, fragment);
    }

    /**
     * Shows the dialog for the fingerprint product, with its title and description.
     */
    @Override
    public void showFingerprintPrompt(FragmentActivity fragment) {
        String fingerprintSku = getFingerprintSku();
        String fingerprintTitle = getFingerprintTitle();
        String fingerprintDescription = getFingerprintDescription();
        billing.showPurchaseDialog(fingerprintSku, fingerprintTitle, fingerprintDescription, fragment);
    }

    @Override
    public void purchaseFingerprintUnlock(Runnable runnable, final FragmentActivity fragment) {
        String fingerprintTitle = getFingerprintTitle();
        String fingerprintDescription = getFingerprintDescription();
        String fingerprintId = getFingerprintSku();
        // The caller's runnable is passed straight through; this class does not track fingerprint
        // ownership.
        billing.runPurchaseFlow(runnable, fingerprintId, fingerprintTitle, fingerprintDescription, fragment);
    }
}
