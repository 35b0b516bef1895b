/*
 * Accepts a ServiceCallback, through which the login service is handed over once it is bound.
 */
package com.fensalix.bfolders.android;

public interface ServiceListener2 {
    void register(ServiceCallback sc);
}
