/*
 * Receives product info, or null, plus a success flag.
 */
package com.fensalix.bfolders.android.comps.billing;

import androidx.annotation.MainThread;

public interface PurchaseCallback {

    @MainThread
    void onResult(ProductInfo info, boolean success);
}
