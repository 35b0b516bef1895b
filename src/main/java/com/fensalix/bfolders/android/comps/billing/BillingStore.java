/*
 * Lists the stores getStore can choose, with NONE when neither applies.
 */
package com.fensalix.bfolders.android.comps.billing;

public enum BillingStore {
    NONE,
    GOOGLE_PLAY,
    AMAZON_APPSTORE,
}
