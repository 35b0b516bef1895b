/*
 * An empty final class that declares no members.
 */
package com.fensalix.bfolders.android.comps.billing;

public final class BillingUtils {
}
