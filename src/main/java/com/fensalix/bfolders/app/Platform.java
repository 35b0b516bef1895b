package com.fensalix.bfolders.app;

/**
 * Identifies an application platform
 *
 */
public enum Platform {
  /**
   * DESKTOP selects a separate autofill property in PasswordItemType.getAutoFillKey.
   */
  DESKTOP,
  ANDROID;
}
