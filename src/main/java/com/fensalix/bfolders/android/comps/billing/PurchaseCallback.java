package com.fensalix.bfolders.android.comps.billing;

import androidx.annotation.l0_2;

public interface PurchaseCallback {

    @l0_2
    void onResult(ProductInfo info, boolean success);
}
