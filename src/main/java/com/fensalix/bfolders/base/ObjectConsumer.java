/*
 * Callback that accepts any Object through its one accept method.
 */
package com.fensalix.bfolders.base;

public interface ObjectConsumer {
    void accept(Object o);
}
