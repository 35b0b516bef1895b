package com.fensalix.bfolders.android.comps.billing;

import androidx.annotation.l0_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

@l0_2
interface BillingProvider {

    /**
     * Either runnable may be null.
     */
    void checkPurchased(@NonNull String productId, @l0_2 @Nullable Runnable onPurchased,
                        @l0_2 @Nullable Runnable onNotPurchased);

    void purchase(@NonNull String productId, FragmentActivity activity);

    /**
     * The result arrives asynchronously. With Amazon, some store errors leave callback uncalled.
     */
    void requestProductInfo(@l0_2 @NonNull PurchaseCallback callback, @NonNull String productId);

    boolean isAvailable();
}
