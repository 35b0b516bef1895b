/*
 * Holds a private log tag and two millisecond intervals: one second and fifteen minutes.
 */
package com.fensalix.bfolders.android.comps.billing;

public final class BillingConstants {

    @androidx.annotation.NonNull
    private static final String TAG = "Billing";

    private static final long POLL_INTERVAL_MS = 1 * 1000;
    private static final long REFRESH_INTERVAL_MS = 15 * 60 * 1000;
}
