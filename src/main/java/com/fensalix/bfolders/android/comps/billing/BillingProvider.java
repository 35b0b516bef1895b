/*
 * Defines what each store implementation provides: an availability check, an ownership check with
 * two optional callbacks, a product-info request, and starting a purchase. The interface and its
 * callbacks are annotated for the main thread.
 */
package com.fensalix.bfolders.android.comps.billing;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

@MainThread
interface BillingProvider {

    void checkPurchased(@NonNull String productId, @MainThread @Nullable Runnable onPurchased,
                        @MainThread @Nullable Runnable onNotPurchased);

    void purchase(@NonNull String productId, FragmentActivity activity);

    void requestProductInfo(@MainThread @NonNull PurchaseCallback callback, @NonNull String productId);

    boolean isAvailable();
}
