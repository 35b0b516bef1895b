package billing;

import androidx.annotation.o0_2;

/**
 * Compile-time constants get inlined, so callers must be recompiled after a change.
 */
public final class BillingInfo {
  @o0_2
  public static final String BILLING_PACKAGE_NAME = "com.android.billingclient";

  @o0_2
  public static final String BILLING_VERSION = "7.0.0";
}
