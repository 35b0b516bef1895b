/*
 * Holds two compile-time string constants, which the compiler copies into every class that reads
 * them.
 */
package billing;

import androidx.annotation.NonNull;

public final class BillingInfo {
  @NonNull
  public static final String BILLING_PACKAGE_NAME = "com.android.billingclient";

  @NonNull
  public static final String BILLING_VERSION = "7.0.0";
}
